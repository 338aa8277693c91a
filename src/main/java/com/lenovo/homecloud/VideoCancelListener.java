/*
 * Dialog cancel listener. When the dialog is cancelled, it asks the session's task service to
 * cancel the download of the path given at construction.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;

import com.lenovo.homecloud.data.SessionState;

/**
 * Cancel listener to stop downloading progress.
 */
class VideoCancelListener implements DialogInterface.OnCancelListener {
    private final String path;

    final VideoPlayActivity activity;

    VideoCancelListener(VideoPlayActivity activity_, String path_) {
        this.activity = activity_;
        this.path = path_;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SessionState.taskService.cancelDownload(path, 6, false);
    }
}
