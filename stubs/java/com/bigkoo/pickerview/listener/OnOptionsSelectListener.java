// Replacement of the picker library (com.bigkoo.pickerview): only the members the form views call.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
