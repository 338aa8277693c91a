/*
 * Negative-button handler for showWithPositiveEnabled: it runs the dialog's back-press callback
 * when one is set, then dismisses through the helper, reaching the helper's package-private dialog
 * field.
 */
package com.lenovo.homecloud.dialog;

import android.view.View;

class ConfirmCancelClickListener implements View.OnClickListener {
    final ConfirmCancelDialogHelper owner;

    ConfirmCancelClickListener(ConfirmCancelDialogHelper dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View view) {
        if (owner.dialog.getBackPressCallback() != null) {
            owner.dialog.getBackPressCallback().runBackPress();
        }
        owner.dismissDialog();
    }
}
