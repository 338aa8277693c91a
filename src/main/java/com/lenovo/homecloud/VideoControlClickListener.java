/*
 * Click handler whose only action is to dismiss the dialog held by the given notification dialog
 * helper.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.NotificationDialogHelper;

class VideoControlClickListener implements View.OnClickListener {

    final VideoPlayActivity activity;

    private final NotificationDialogHelper controller;

    VideoControlClickListener(VideoPlayActivity activity_, NotificationDialogHelper controller_) {
        this.activity = activity_;
        this.controller = controller_;
    }

    @Override
    public void onClick(View view) {
        controller.dismissDialog();
    }

}
