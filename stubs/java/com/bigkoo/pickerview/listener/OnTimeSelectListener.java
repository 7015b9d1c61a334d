// Replacement of the picker library (com.bigkoo.pickerview): only the members the form views call.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
