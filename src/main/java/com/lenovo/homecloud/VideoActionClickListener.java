package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

/**
 * Click listener that dismisses the dialog and starts the video download.
 */
class VideoActionClickListener implements android.view.View.OnClickListener {

    final VideoPlayActivity activity;

    private final ConfirmCancelDialogHelper controller;

    private final String mediaTitle;

    private final String mediaUrl;

    private final String mediaType;

    /**
     * The URL comes before the title in this constructor. All three values go to downloadVideo as
     * given.
     */
    VideoActionClickListener(VideoPlayActivity activity_, ConfirmCancelDialogHelper controller_, String mediaUrl_,
            String mediaTitle_, String mediaType_) {
        this.activity = activity_;
        this.controller = controller_;
        this.mediaUrl = mediaUrl_;
        this.mediaTitle = mediaTitle_;
        this.mediaType = mediaType_;
    }

    @Override
    public void onClick(View v) {
        // Dismisses the dialog first, then starts the download with the stored values.
        controller.dismissDialog();
        activity.downloadVideo(mediaUrl, mediaTitle, mediaType);
    }
}
