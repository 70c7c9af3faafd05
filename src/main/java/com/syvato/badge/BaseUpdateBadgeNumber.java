package com.syvato.badge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.syvato.MainActivity;
import com.syvato.R;

public class BaseUpdateBadgeNumber implements IUpdateBadgeNumber {

    public static final String INBOX_NOTIFICATION_DEEP_LINK = "inboxNotificationDeepLink";

    protected NotificationManager mNotificationManager;
    protected final int notificationId = 1;

    @Override
    public void setBadgeNumber(Context context, int unreadCount) {
        setBadgeWithNotification(context, unreadCount);
    }

    @Override
    public void setNotificationManager(NotificationManager notificationManager) {
        this.mNotificationManager = notificationManager;
    }

    protected boolean setBadgeWithNotification(Context context, int unreadCount) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (unreadCount > 0) {
                Notification notification = getNotification(context, unreadCount);
                if (notification != null) {
                    mNotificationManager.notify(notificationId, notification);
                }
            } else {
                mNotificationManager.cancel(notificationId);
            }
            return true;
        }
        return false;
    }

    protected Notification getNotification(Context context, int unreadCount) {
        NotificationCompat.Builder notificationBuilder;
        String channelId = context.getString(R.string.inboxNotificationsChannelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "NotificationsMessage", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(context.getColor(R.color.red));
            notificationChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(context, notificationChannel.getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        String text = context.getString(R.string.inboxNotificationsText);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher).setContentText(text).setContentTitle(text).setNumber(unreadCount)
                .setOngoing(false).setAutoCancel(true).setChannelId(channelId);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        String linkInbox = context.getString(R.string.inboxNotificationsDeepLink);
        notificationIntent.putExtra(INBOX_NOTIFICATION_DEEP_LINK, linkInbox);
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE; //flag immutable or mutable is required form android S
            notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, flags));
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
            notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, flags));
        }

        return notificationBuilder.build();
    }
}
