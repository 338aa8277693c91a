package com.pv.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * This class represents the notification of a download item. Call the cancel method
 * to cancel the notification.
 */
public abstract class AnyDownloadNotification {
    /**
     * Intent data types
     */
    public static final String INTENT_NOTIFICATION = "notification";
    public static final String INTENT_NAME = "name";
    public static final String INTENT_TARGET_NAME = "targetName";
    public static final String INTENT_KEY = "key";
    public static final String INTENT_FILE = "file";
    public static final String INTENT_URL = "url";
    public static final String INTENT_COMPLETE = "complete";
    public static final String INTENT_ERROR = "error";

    /**
     * Global counter used to assign notification ids
     */
    private static int globalId = 0;

    /**
     * Unique identifier used by Android to update the notification
     */
    protected int id;

    /**
     * Creation time of this notification
     */
    protected long time;

    /**
     * The application context - used by notification
     */
    protected Context context;

    /**
     * The notification manager
     */
    protected NotificationManager manager;

    /**
     * Current download item
     */
    protected AnyDownloadItem item;

    /**
     * The intent used to launch the UI when the user clicks on the notification
     * in the status bar.
     */
    protected Intent intent;

    /**
     * True when the download is finished or failed
     */
    protected boolean done;

    /**
     * True when the notification has been canceled
     */
    protected boolean canceled;

    protected boolean failed;

    protected static final String NOTIFICATION_NAME = "DownloadNotification";
    protected static final String TAG = "DownloadNotification";


    /**
     * @param appContext
     * @param notificationManager
     * @param downloadItem
     * @param launchIntent
     * @param isFailed
     */
    protected AnyDownloadNotification(Context appContext, NotificationManager notificationManager, AnyDownloadItem downloadItem, Intent launchIntent, boolean isFailed) {

        /* Initialize current notification state */
        id = globalId++;
        // Ids rise by one per instance across the process, and each notification is posted and
        // cancelled under NOTIFICATION_NAME with this id.
        time = System.currentTimeMillis();
        context = appContext;
        manager = notificationManager;
        item = downloadItem;
        intent = launchIntent;

        failed = isFailed;
        // A failed notification is already finished, so it is never marked ongoing.
        if (failed) {
            done = true;
        }
        // update() runs from this constructor, before any subclass constructor body, so subclass
        // fields are still at their defaults during this first call.
        update();
    }

    /**
     * Update the current notification.
     */
    public abstract void update();

    /**
     * Set the done flag
     */
    public void done(boolean isFailure) {
        failed = isFailure;
        done = true;
        update();
    }

    /**
     * Cancel the notification
     */
    public void cancel() {
        manager.cancel(NOTIFICATION_NAME, id);
        canceled = true;
        done = true;
    }

    protected void initNotification(Notification notification) {
        /* Fill out extras used by the intent filter to launch the UI */
        if (intent != null) {
            // cloneFilter copies only the filter-matching parts of the launch intent, so its
            // extras are not carried over and are rebuilt here.
            Intent intent = this.intent.cloneFilter();
            String name = item.getName();

            intent.putExtra(INTENT_NOTIFICATION, true);
            if (name != null) {
                intent.putExtra(INTENT_NAME, name);
            }
            intent.putExtra(INTENT_TARGET_NAME, item.getTargetName());
            intent.putExtra(INTENT_KEY, item.getUniqueKey());
            intent.putExtra(INTENT_FILE, item.getTargetFile());
            intent.putExtra(INTENT_URL, item.getContentLocation());
            intent.putExtra(INTENT_COMPLETE, item.isCompleted());
            // The error code is attached only for a failed download.
            if (failed) {
                intent.putExtra(INTENT_ERROR, item.getErrorCode());
            }

            /* This PendingIntent is sent when the user clicks the status icon */
            notification.contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /* Automatically remove the notification from the status bar when clicked */
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        if (!done) {
            // The notification stays ongoing only while the download is active, so the user cannot
            // dismiss it mid-download.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
    }
}
