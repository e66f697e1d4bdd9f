package com.fenlenor.tjej.yunxin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * 桌面图标角标
 * Android shows the badge of a launcher icon from the app's notifications: the count is the
 * number of a silent notification on a channel that shows badges. 0 removes it.
 */
public class BadgeNumberManager {
    private static final String CHANNEL_ID = "badge";
    private static final int NOTIFICATION_ID = 1001;

    public static void setBadgeNumber(Context context, int count) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (count <= 0) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "未读提醒", NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(true);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle("您有" + count + "条未读的待办和消息")
                .setNumber(count)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);
        try {
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            // Without the notification permission (Android 13+) there is no badge.
        }
    }
}
