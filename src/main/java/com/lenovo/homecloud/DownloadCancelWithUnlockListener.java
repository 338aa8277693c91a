package com.lenovo.homecloud;

import android.content.DialogInterface;

/**
 * Cancels the download and releases the WebDAV lock taken before it started.
 */
class DownloadCancelWithUnlockListener implements DialogInterface.OnCancelListener {
    final DownloadFileTask task;

    DownloadCancelWithUnlockListener(DownloadFileTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
        // Reads lockToken at cancel time, not when the listener was built.
        new UnlockTask(task.activity.lockToken, task.activity.remotePath, task.activity.webdavClient).execute(new Void[0]);
    }
}
