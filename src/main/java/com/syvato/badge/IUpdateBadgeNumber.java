package com.syvato.badge;

import android.app.NotificationManager;
import android.content.Context;

public interface IUpdateBadgeNumber {
    void setBadgeNumber(Context context, int unreadCount);

    void setNotificationManager(NotificationManager notificationManager);
}
