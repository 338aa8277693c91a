package com.lenovo.homecloud.view;

import android.content.DialogInterface;

import com.lenovo.homecloud.data.SessionState;

/**
 * Cancelling the download dialog sets the task with taskId to status 6.
 */
class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final MusicAllPage page;
    private final String taskId;

    DownloadCancelListener(MusicAllPage page, String taskId) {
        this.page = page;
        this.taskId = taskId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SessionState.taskService.cancelDownload(taskId, 6, false);
    }

}
