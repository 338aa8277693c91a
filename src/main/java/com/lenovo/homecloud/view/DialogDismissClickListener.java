/*
 * Dismisses the notification dialog it was built with when clicked. The page is stored alongside
 * it, but the click only touches the dialog.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.dialog.NotificationDialogHelper;

class DialogDismissClickListener implements View.OnClickListener {
    final MusicAllPage page;
    private final NotificationDialogHelper dialog;

    DialogDismissClickListener(MusicAllPage page, NotificationDialogHelper dialog) {
        this.page = page;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissDialog();
    }

}
