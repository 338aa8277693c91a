/*
 * Cancels the download task when its progress dialog is cancelled, without releasing any lock held
 * in lockToken.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final DownloadFileTask task;

    DownloadCancelListener(DownloadFileTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
