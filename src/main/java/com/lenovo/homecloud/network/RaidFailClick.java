/*
 * Confirm handler for the RAID failure dialog: sends a shutdown request with argument "0", returns
 * the service to device discovery, then closes the dialog. The shutdown reply goes to the
 * service's callback, not to this handler.
 */
package com.lenovo.homecloud.network;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

class RaidFailClick implements View.OnClickListener {

    final MessageStatusListener owner;
    private final ConfirmCancelDialogHelper dialog;

    RaidFailClick(MessageStatusListener owner, ConfirmCancelDialogHelper dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ServiceRequestFactory.getInstance().sysShutdown("0",owner.service.callback);
        owner.service.returnToFindDevice();
        dialog.dismissDialog();
    }
}
