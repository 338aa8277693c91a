package com.pv.download;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

/**
 * The AnyDownloadManagerService is an Android wrapper around a DownloadManager. It holds
 * the globally available DownloadManager instance and closes it when the service is destroyed.
 * The service is started sticky.
 */
public abstract class AnyDownloadManagerService extends Service
{
    /**
     * The current globally available downloadManager
     */
    private static DownloadManager downloadManager = null;

    /**
     * Returns the singleton DownloadManager instance, creating a new one if none exists
     * or the current one is closed.
     * 
     * @param app
     * @param list
     * @param downloadItems
     * @return the download manager
     */
    public static final synchronized DownloadManager getDownloadManagerInstance(Application app, DownloadNotificationListener list, ArrayList downloadItems)
    {
        // A closed manager is replaced rather than returned, so callers always get an open
        // instance.
        if ((downloadManager == null) || downloadManager.isClosed()) {
            downloadManager = new DownloadManager(app, list, downloadItems);
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it only keeps the manager alive.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        // The shared instance is cleared after closing, so the next getDownloadManagerInstance
        // call builds a new one.
        if (downloadManager != null) {
            downloadManager.close();
            downloadManager = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand");
        // If the system kills the process, it restarts the service.
        return Service.START_STICKY;
    }

    private static final String TAG = "DownloadManagerService";
}
