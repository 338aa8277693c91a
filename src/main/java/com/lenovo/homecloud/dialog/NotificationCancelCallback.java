/*
 * Back-press listener installed by showWithListener; it dismisses the helper's dialog, if showing,
 * after BackPressDialog runs any callback.
 */
package com.lenovo.homecloud.dialog;

class NotificationCancelCallback implements BackPressListener {
    final NotificationDialogHelper owner;

    NotificationCancelCallback(NotificationDialogHelper dialog) {
        this.owner = dialog;
    }

    @Override
    public void onDismissRequested() {
        owner.dismissDialog();
    }
}
