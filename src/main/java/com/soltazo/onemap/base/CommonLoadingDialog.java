/*
 * Shows only an indeterminate spinner that a touch outside cannot dismiss. showDialog skips show
 * while the dialog is already visible, so repeated calls do not stack.
 */
package com.soltazo.onemap.base;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Modal spinner shown while a request runs.
 */
public class CommonLoadingDialog extends Dialog {

    public CommonLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }
}
