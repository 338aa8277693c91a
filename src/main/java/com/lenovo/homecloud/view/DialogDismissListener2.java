/*
 * Click listener that only closes the NotificationDialogHelper it was built with; VideoAllView
 * uses it as the button of the can't-share notice.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.dialog.NotificationDialogHelper;

class DialogDismissListener2 implements View.OnClickListener {

    final VideoAllView videoAlbum;
    private final NotificationDialogHelper dialog;

    DialogDismissListener2(VideoAllView videoAlbum,NotificationDialogHelper dialog) {
        this.videoAlbum = videoAlbum;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissDialog();
    }
}
