/*
 * Click handler for a confirm dialog's action button. It closes the dialog through its helper,
 * then asks the video activity to download the file.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

/**
 * Click listener that dismisses the dialog and starts the video download.
 */
class VideoActionClickListener implements android.view.View.OnClickListener {

    final VideoPlayActivity activity;

    /**
     * This is the helper that owns the dialog; it is used here only to dismiss it.
     */
    private final ConfirmCancelDialogHelper controller;

    private final String filePath;

    private final String fileName;

    private final String fileSize;

    /**
     * All three values go to downloadVideo as given.
     */
    VideoActionClickListener(VideoPlayActivity activity_, ConfirmCancelDialogHelper controller_, String fileName_,
            String filePath_, String fileSize_) {
        this.activity = activity_;
        this.controller = controller_;
        // The constructor takes the name before the path, and downloadVideo gets them in that same
        // order, followed by the size.
        this.fileName = fileName_;
        this.filePath = filePath_;
        this.fileSize = fileSize_;
    }

    @Override
    public void onClick(View v) {
        controller.dismissDialog();
        activity.downloadVideo(fileName, filePath, fileSize);
    }
}
