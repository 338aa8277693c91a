package com.lenovo.homecloud.view;

import android.content.DialogInterface;

import com.lenovo.homecloud.data.SessionState;

/**
 * Cancelling the share download dialog cancels its transfer. filePath holds the url startDownload
 * passed, and 6 matches that record's task type.
 */
class VideoDownloadCancelListener implements DialogInterface.OnCancelListener {

    final VideoAllView videoAlbum;
    private final String filePath;

    VideoDownloadCancelListener(VideoAllView videoAlbum,String filePath) {
        this.videoAlbum = videoAlbum;
        this.filePath = filePath;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        SessionState.taskService.cancelDownload(filePath, 6,false);
    }
}
