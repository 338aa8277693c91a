/*
 * Handles the confirm button of the open-without-lock prompt: it closes the prompt, then downloads
 * the activity's current item while lockToken is still null.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

class PrepareConfirmClickListener implements View.OnClickListener {
    final PrepareFileTask task;
    private final ConfirmCancelDialogHelper dialog;

    PrepareConfirmClickListener(PrepareFileTask task, ConfirmCancelDialogHelper dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissDialog();
        new DownloadFileTask(task.activity).execute(new Void[0]);
    }
}
