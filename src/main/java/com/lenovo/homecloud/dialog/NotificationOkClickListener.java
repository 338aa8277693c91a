/*
 * Button handler for showDefault that only dismisses; unlike the confirm dialog's negative
 * listener, it runs no back-press callback.
 */
package com.lenovo.homecloud.dialog;

import android.view.View;

class NotificationOkClickListener implements View.OnClickListener {
    final NotificationDialogHelper owner;

    NotificationOkClickListener(NotificationDialogHelper dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.dismissDialog();
    }
}
