/*
 * Shows one download-progress notification and updates it in place. The constructor posts it at 0
 * of 100. updateProgress rebuilds it with a new percentage, and cancelNotification removes it. On
 * Android O and above, a low-importance channel is created first and the framework
 * Notification.Builder is used. Older versions use the compat builder instead.
 */
package com.mitatro.onemap.firkit.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mitatro.onemap.firkit.R;

public class DownloadNotification {
    /**
     * Every post and the cancel use this single id, so each update replaces the same notification
     * rather than adding a new one.
     */
    private static final int NOTIFICATION_ID = 0;
    private Context mContext;
    private NotificationManager mManager;
    private NotificationCompat.Builder mBuilder;
    private Notification.Builder mOreoBuilder;

    public DownloadNotification(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotice = null;
        // Exactly one of mBuilder and mOreoBuilder is set here. updateProgress relies on that to
        // choose its branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "onemap_gurh";
            String CHANNEL_NAME = "应用更新";
            // Low importance keeps progress updates from making sound. Creating a channel that
            // already exists does not duplicate it.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            mManager.createNotificationChannel(mChannel);
            mOreoBuilder = new Notification.Builder(mContext, mChannel.getId())
                    .setChannelId(CHANNEL_ID)
                    .setContentTitle(mContext.getString(R.string.app_name))
                    .setContentText(mContext.getString(R.string.label_progress))
                    .setProgress(100, 0, false)
                    .setSmallIcon(mContext.getApplicationInfo().icon);
            mNotice = mOreoBuilder.build();
        } else {
            // Below O the channel id passed to the compat builder is not used. Only this branch
            // marks the notification as ongoing.
            mBuilder = new NotificationCompat.Builder(mContext, "default")
                    .setContentTitle(mContext.getString(R.string.app_name))
                    .setContentText(mContext.getString(R.string.label_progress))
                    .setProgress(100, 0, false)
                    .setSmallIcon(mContext.getApplicationInfo().icon)
                    .setOngoing(true);
            mNotice = mBuilder.build();
        }
        // The notification is shown as soon as the object is constructed.
        mManager.notify(NOTIFICATION_ID, mNotice);
    }

    /**
     * progress is expected in 0 to 100, matching the max set in init. It also fills the
     * msg_progress text, so 42 shows a bar at 42 and that number in the text.
     */
    public void updateProgress(int progress) {
        if (mBuilder != null) {
            mBuilder.setProgress(100, progress, false);
            mBuilder.setContentText(mContext.getString(R.string.msg_progress,progress));
            Notification build = mBuilder.build();
            mManager.notify(NOTIFICATION_ID, build);
        }else if (mOreoBuilder != null) {
            mOreoBuilder.setProgress(100, progress, false);
            mOreoBuilder.setContentText(mContext.getString(R.string.msg_progress,progress));
            Notification build = mOreoBuilder.build();
            mManager.notify(NOTIFICATION_ID, build);
        }
    }

    /**
     * Removes the notification by the shared id; the builders stay set.
     */
    public void cancelNotification() {
        mManager.cancel(NOTIFICATION_ID);
    }
}
