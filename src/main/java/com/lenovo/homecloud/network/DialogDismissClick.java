/*
 * Click handler that closes the notification dialog it was given; it stores the service reference,
 * but the click itself never reads it.
 */
package com.lenovo.homecloud.network;

import android.view.View;

import com.lenovo.homecloud.dialog.NotificationDialogHelper;

class DialogDismissClick implements View.OnClickListener {

    final MessageService service;
    private final NotificationDialogHelper dialog;

    DialogDismissClick(MessageService service, NotificationDialogHelper dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissDialog();
    }

}
