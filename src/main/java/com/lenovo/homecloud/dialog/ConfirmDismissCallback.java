/*
 * Back-press listener set by showWithPositiveListener; BackPressDialog has already run its own
 * callback, so this only dismisses.
 */
package com.lenovo.homecloud.dialog;

class ConfirmDismissCallback implements BackPressListener {
    final ConfirmCancelDialogHelper owner;

    ConfirmDismissCallback(ConfirmCancelDialogHelper dialog) {
        this.owner = dialog;
    }

    @Override
    public void onDismissRequested() {
        owner.dismissDialog();
    }
}
