/*
 * Negative-button handler for showWithPositiveListener that behaves like a back press: it runs the
 * dialog's back-press callback if one is set, then dismisses through the helper.
 */
package com.lenovo.homecloud.dialog;

import android.view.View;

class ConfirmNegativeClickListener implements View.OnClickListener{
    final ConfirmCancelDialogHelper owner;

    ConfirmNegativeClickListener(ConfirmCancelDialogHelper dialog) {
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
