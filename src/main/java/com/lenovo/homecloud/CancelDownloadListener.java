/*
 * Cancels a share transfer when the user cancels its progress dialog.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;

import com.lenovo.homecloud.data.SessionState;

class CancelDownloadListener implements DialogInterface.OnCancelListener {

    private final String path;
    final PlayNetworkCallback callback;

    CancelDownloadListener(final PlayNetworkCallback callback, final String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Passes 6, the task type PlayNetworkCallback gives share records, along with the path
        // that record was added under.
        SessionState.taskService.cancelDownload(this.path, 6, false);
    }
}
