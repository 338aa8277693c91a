/*
 * Back-press listener installed by showWithPositiveEnabled; it dismisses the helper's dialog if it
 * is showing.
 */
package com.lenovo.homecloud.dialog;

class ConfirmCancelCallback implements BackPressListener {
    final ConfirmCancelDialogHelper owner;
    ConfirmCancelCallback(ConfirmCancelDialogHelper dialog) {
        this.owner = dialog;
    }
    @Override
    public void onDismissRequested() {
        owner.dismissDialog();
    }
}
