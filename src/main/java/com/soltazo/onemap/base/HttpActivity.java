/*
 * Activity base that adds request helpers. doHttpAsync shows a lazily created loading dialog, runs
 * the request through OkHttpUtil, and dismisses the dialog before passing the result to the
 * caller's callback. sendHttpRequest and executeRequest go through the same path. getMainHandler
 * gives a main-looper handler that shows or hides that same dialog by message, so code off the
 * main thread can drive it. onDestroy dismisses the dialog so it does not outlive the window.
 */
package com.soltazo.onemap.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.soltazo.onemap.R;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.OkHttpUtil;
import com.evanokhttp3lib.callback.Callback;

/**
 * Activity with HTTP helpers that show one shared loading dialog while a request runs. The main
 * handler shows the dialog on message 1 and hides it on message 2.
 */
public class HttpActivity extends AppCompatActivity {
    private CommonLoadingDialog loadingDialog;
    private Handler mainHandler;

    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Messages are ignored once the activity is finishing, because showing a
                    // dialog on a closing window can fail with a bad-token error.
                    if (isFinishing()) {
                        return;
                    }
                    if (msg.what == 1) {
                        getLoadingDialog().showDialog();
                    } else if (msg.what == 2) {
                        getLoadingDialog().dismiss();
                    }
                }
            };
        }
        return mainHandler;
    }

    /**
     * The dialog is created on first use and then shared. Overlapping requests use the one dialog,
     * and the first request to finish dismisses it for all of them.
     */
    protected CommonLoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new CommonLoadingDialog(this, R.style.DialogStyle);
        }
        return loadingDialog;
    }

    /**
     * Sends the request with the loading dialog shown; it is dismissed before the callback runs.
     */
    public void doHttpAsync(HttpInfo info, final Callback callback) {
        getLoadingDialog().showDialog();
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                // The dialog is dismissed before the caller's callback runs, so a callback that
                // starts another request shows the dialog again.
                getLoadingDialog().dismiss();
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(HttpInfo info) {
                getLoadingDialog().dismiss();
                callback.onFailure(info);
            }
        });
    }

    public void sendHttpRequest(HttpInfo info, Callback callback) {
        doHttpAsync(info, callback);
    }

    public void executeRequest(HttpInfo info, Callback callback) {
        doHttpAsync(info, callback);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here avoids a leaked-window error when the activity closes while the dialog
        // is still open.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
