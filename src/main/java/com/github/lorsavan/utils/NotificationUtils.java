/*
 * Posts one high-priority system notification that opens the caller's Intent as an activity when
 * tapped. It gets the notification service and derives a request code and notification id from the
 * current clock. It wraps the Intent in a PendingIntent under that code and builds the
 * notification with title, text, ticker, icons and default sound. It then posts the notification
 * under the same id, so calls with different ids appear as separate entries.
 */
package com.github.lorsavan.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.NotificationCompat;

/**
 * 通知栏操作类
 */
public class NotificationUtils {

    /**
     * 显示通知栏
     */
    public static void showNotification(Context mContext, String title, String content, Intent intent, int icoId, Bitmap largeIcon) {
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the time in milliseconds, so notifications shown within the same second keep
        // their own ids and PendingIntents (FLAG_UPDATE_CURRENT updates only a shared one).
        int id = (int) System.currentTimeMillis();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = builder
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)//设置该通知优先级
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(icoId)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent).build();
        // Assignment rather than OR replaces any flags the builder set, leaving only auto-cancel,
        // so tapping the notification also dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(id, notification);
    }
}
