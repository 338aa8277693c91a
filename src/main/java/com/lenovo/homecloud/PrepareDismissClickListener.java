package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

/**
 * Only closes the prompt. Nothing is downloaded, and lockToken is null on this path, so
 * there is no lock to release.
 */
class PrepareDismissClickListener implements View.OnClickListener {
    final PrepareFileTask task;
    private final ConfirmCancelDialogHelper dialog;

    PrepareDismissClickListener(PrepareFileTask task, ConfirmCancelDialogHelper dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissDialog();
    }
}
