/*
 * Runs on the IntentService worker thread and handles one intent at a time. It streams the APK
 * from the extra "url" into a fixed file, updating a notification and broadcasting whole percents
 * as it goes, then checks the MD5 when a hash is given. On success it broadcasts 100 and opens the
 * installer. A hash mismatch or any exception deletes the file, cancels the notification and
 * broadcasts a toast message instead. Every broadcast is limited to this app's package.
 */
package com.mitatro.onemap.firkit.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.mitatro.onemap.firkit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the APK at extra "url" to upgrade_apk/service_task.apk, broadcasting the progress
 * ("updateApp@…", int "progress") and messages ("updateToast@…", String "toast") that UpdateDialog
 * listens for. With a matching extra "hashcode" (MD5) it reports 100 and opens the installer.
 */
public class DownloadService extends IntentService {
    public static final String ACTION_PROGRESS = "updateApp@com.mitatro.onemap.firkit";
    public static final String ACTION_TOAST = "updateToast@com.mitatro.onemap.firkit";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String hashcode = intent.getStringExtra("hashcode");
        DownloadNotification notification = new DownloadNotification(this);
        // The file lives in app-specific external storage, which needs no storage permission from
        // Android 4.4 on and is removed with the app.
        File dir = getExternalFilesDir("upgrade_apk");
        dir.mkdirs();
        // The name is fixed, and FileOutputStream truncates the file, so each download replaces
        // the previous APK.
        File apk = new File(dir, "service_task.apk");
        try {
            download(url, apk, notification);
            // With no hash given, the downloaded file is accepted as it is; a given hash is
            // compared through StringUtil.isEqual against the file's hex MD5.
            if (!StringUtil.isEmpty(hashcode) && !StringUtil.isEqual(SystemUtil.getFileMD5(apk), hashcode)) {
                apk.delete();
                notification.cancelNotification();
                sendToast(getString(R.string.msg_download_hash_error));
                return;
            }
            notification.cancelNotification();
            // 100 is sent only here, after verification, so a listener can treat it as the signal
            // that the file is ready.
            sendProgress(100);
            showSelectAPK(this, apk);
        } catch (Exception e) {
            e.printStackTrace();
            apk.delete();
            notification.cancelNotification();
            sendToast(getString(R.string.msg_download_fail, e.getMessage()));
        }
    }

    private void download(String url, File apk, DownloadNotification notification) throws IOException {
        // A new client is created for each download; execute blocks, which this worker thread
        // allows.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            // A non-2xx status becomes an IOException, so onHandleIntent's catch reports it with
            // "HTTP <code>" as the message.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length; progress then stays at 0 until
            // the hash check.
            long total = body.contentLength();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int last = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // 100 is sent only after the hash check.
                    int progress = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                    // The notification and the broadcast update only when the whole percent
                    // changes, at most 100 times rather than once per 8 KB chunk. For a
                    // 1,000,000-byte file, 16,384 bytes gives 1,638,400/1,000,000 = 1, and the
                    // full file gives 100, capped to 99.
                    if (progress != last) {
                        last = progress;
                        notification.updateProgress(progress);
                        sendProgress(progress);
                    }
                }
            } finally {
                // The file is closed in a finally block, so it is complete on disk before the MD5
                // check and is also closed when reading fails.
                out.close();
            }
        } finally {
            // The response is closed on every path, including HTTP errors, which releases the
            // connection.
            response.close();
        }
    }

    private void sendProgress(int progress) {
        // setPackage limits delivery to receivers inside this app.
        sendBroadcast(new Intent(ACTION_PROGRESS).setPackage(getPackageName()).putExtra("progress", progress));
    }

    private void sendToast(String msg) {
        sendBroadcast(new Intent(ACTION_TOAST).setPackage(getPackageName()).putExtra("toast", msg));
    }

    /**
     * Opens the package installer on the APK, through the app's file provider from Android 7 on.
     */
    public static void showSelectAPK(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".generic.file.provider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the context may be a service rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
