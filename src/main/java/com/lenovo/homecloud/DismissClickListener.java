/*
 * Click listener that only dismisses the notification dialog it was built with; the activity
 * reference is stored but the click never reads it.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.NotificationDialogHelper;

class DismissClickListener implements View.OnClickListener {

    private final NotificationDialogHelper dialog;
    final PicturePlayActivity activity;

    DismissClickListener(final PicturePlayActivity activity, final NotificationDialogHelper dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismissDialog();
    }
}
