/*
 * Positive-button handler for the quit dialog: it closes the dialog and then runs the activity's
 * exitApp.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

class QuitDialogListener implements View.OnClickListener {
    private final ConfirmCancelDialogHelper dialog;

    final BaseActivity activity;

    QuitDialogListener(BaseActivity activity,
                       ConfirmCancelDialogHelper confirmCancels) {
        this.activity = activity;
        dialog = confirmCancels;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, while its activity is still alive.
        dialog.dismissDialog();
        activity.exitApp();
    }
}
