/*
 * A dialog that shows an update's version and changelog and downloads and installs it. Confirming
 * first looks for a cached APK whose MD5 matches the expected hash and offers it for install.
 * Otherwise it starts DownloadService with the URL and hash. The service's progress and toast
 * broadcasts come back through a receiver registered in the constructor and unregistered in
 * dismiss. At 100 percent the dialog switches to an install state.
 */
package com.mitatro.onemap.firkit.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;
import com.mitatro.onemap.firkit.R;
import com.mitatro.onemap.firkit.bean.FirUpdateInfo;
import com.mitatro.onemap.firkit.service.DownloadService;

import java.io.File;

/**
 * It holds the Activity separately, because starting the service and requesting permissions need
 * it.
 */
public class UpdateDialog extends Dialog {
    private FirUpdateInfo updateInfo;
    private Activity mActivity;
    /**
     * Set when a progress broadcast reports 100.
     */
    boolean downloadFinished = false;

    /**
     * Field initializers, including mReceiver, run before this body, so the receiver already
     * exists when it is registered below.
     */
    public UpdateDialog(Activity context, final FirUpdateInfo updateInfo) {
        super(context, R.style.UpdateProgressDialog);
        this.updateInfo = updateInfo;
        mActivity = context;
        initLayout();
        findViewById(R.id.cancel_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hashcode = updateInfo.getHashCode();
                // The cached download is expected at upgrade_apk/service_task.apk inside the
                // app-specific external files directory.
                File apkDir = getContext().getExternalFilesDir("upgrade_apk");
                if (apkDir.exists()) {
                    File apkFile = new File(apkDir, "service_task.apk");
                    if (apkFile.exists()) {
                        String fileHashcode = SystemUtil.getFileMD5(apkFile);
                        // Install is offered directly only when the cached file's MD5 equals the
                        // server's hash. A stale or partial file leads to a fresh download.
                        if (StringUtil.isEqual(fileHashcode, hashcode)) {
                            DownloadService.showSelectAPK(getContext(), apkFile);
                            return;
                        }
                    }
                }
                startDownload(updateInfo.getInstall_url(), hashcode);
            }
        });
        // Registers for the two DownloadService actions for as long as the dialog lives. dismiss
        // undoes this.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_PROGRESS);
        filter.addAction(DownloadService.ACTION_TOAST);
        getContext().registerReceiver(mReceiver, filter);
    }

    private LinearLayout mButtonLayout;
    private NumberProgressBar numberProgressBar;
    private Button confirmBtn;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(DownloadService.ACTION_PROGRESS)) {
                    int progress = intent.getIntExtra("progress", 0);
                    setProgress(progress);
                    // Only an exact 100 ends the download state. Other values just move the bar,
                    // and a missing extra reads as 0.
                    if (progress == 100) {
                        downloadFinished = true;
                        ToastUtil.show(getContext(), R.string.msg_download_finish);
                        showInstallState();
                    }
                } else if (action.equals(DownloadService.ACTION_TOAST)) {
                    String msg = intent.getStringExtra("toast");
                    ToastUtil.show(getContext(), msg);
                }
            }
        }
    };
    /**
     * Fills the version and changelog views and caches the views that later state changes toggle.
     */
    private void initLayout() {
        setContentView(R.layout.update_confirm_layout);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView version = (TextView) findViewById(R.id.update_version_text_view);
        version.setText(updateInfo.getVersionShort());
        TextView log = (TextView) findViewById(R.id.update_log_text_view);
        log.setText(updateInfo.getChangelog());
        numberProgressBar = (NumberProgressBar) findViewById(R.id.number_progress);
        mButtonLayout = (LinearLayout) findViewById(R.id.update_buttons);
        confirmBtn = (Button) findViewById(R.id.confirm_update_btn);
        // Tapping outside must not close the dialog, so the only way out is the cancel button.
        setCanceledOnTouchOutside(false);

    }
    /**
     * The download starts even while the install permission request is pending; the request does
     * not wait for an answer.
     */
    protected void startDownload(String url, String hashcode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //兼容8.0的安装
            if (!getContext().getPackageManager().canRequestPackageInstalls()) {
                requestInstallPermission();
            }
        }
        // Hides the buttons and blocks the back key until the download reaches 100.
        showDownloadingState();

        Intent intent = new Intent(mActivity, DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("hashcode", hashcode);
        // The url and hashcode extras are how DownloadService learns what to fetch and what to
        // verify.
        getContext().startService(intent);
    }


    @TargetApi(Build.VERSION_CODES.O)
    protected void requestInstallPermission() {
        // Request code 1 is passed to the activity's permission result callback.
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1);
    }

    /**
     * Dialog.cancel also ends here, so the cancel button unregisters the receiver as well.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        try {
            // Unregistering a receiver that is no longer registered throws, so a second dismiss is
            // caught rather than crashing.
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Shows the buttons again with the confirm label changed to install, and removes the back-key
     * block.
     */
    void showInstallState() {
        numberProgressBar.setVisibility(View.GONE);
        mButtonLayout.setVisibility(View.VISIBLE);
        confirmBtn.setText("立即安装");
        setOnKeyListener(null);
    }

    void showDownloadingState() {
        numberProgressBar.setVisibility(View.VISIBLE);
        mButtonLayout.setVisibility(View.INVISIBLE);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back press of a key-down sequence is consumed, showing a
                // still-downloading toast. Other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    ToastUtil.show(getContext(), R.string.msg_downloading);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called from the progress broadcast with values in 0 to 100.
     */
    public void setProgress(int mProgress) {
        numberProgressBar.setProgress(mProgress);
    }
}
