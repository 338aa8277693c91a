package com.pv.download;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

/**
 * Makes the notification that a DownloadManager shows for an item.
 */
public interface DownloadNotificationListener {

  public AnyDownloadNotification createNotification(Application app, NotificationManager notificationManager, AnyDownloadItem item, Intent launchIntent, boolean returnIntent);
}
