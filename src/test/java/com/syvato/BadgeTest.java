/*
 * Sets the badge count from JS through BadgeHelper and checks the notification posted under ID 1:
 * its number, its text and the light color of the inbox_notifications channel. A second call with
 * a count of 0 must leave no notification at all.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadgeTest extends AppHarness {

  @Test
  public void badgeCountPostsTheInboxNotificationAndZeroCancelsIt() throws Exception {
    NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    js("BadgeHelper.setBadgeCount [3]");
    // Looks the notification up by ID 1; getNotification gives null for an ID nothing was posted
    // under.
    Notification notification = shadowOf(notifications).getNotification(1);
    assertEquals(3, notification.number);
    assertEquals("You have unread messages", shadowOf(notification).getContentText());
    assertEquals(activity.getColor(R.color.red), notifications.getNotificationChannel("inbox_notifications").getLightColor());

    js("BadgeHelper.setBadgeCount [0]");
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
  }
}
