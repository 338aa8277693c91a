package com.lenovo.homecloud.view;

import android.content.DialogInterface;

import com.lenovo.homecloud.data.SessionState;

/**
 * Cancelling the download dialog cancels the download stored under filePath, the URL, with task
 * type 6.
 */
class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final MusicAllPage page;
    private final String filePath;

    DownloadCancelListener(MusicAllPage page, String filePath) {
        this.page = page;
        this.filePath = filePath;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SessionState.taskService.cancelDownload(filePath, 6, false);
    }

}
