/*
 * Back-press listener installed by showDefault; it dismisses just as NotificationCancelCallback
 * does.
 */
package com.lenovo.homecloud.dialog;

class NotificationDismissCallback implements BackPressListener {
    final NotificationDialogHelper owner;

    NotificationDismissCallback(NotificationDialogHelper dialog) {
        this.owner = dialog;
    }

    @Override
    public void onDismissRequested() {
        owner.dismissDialog();
    }
}
