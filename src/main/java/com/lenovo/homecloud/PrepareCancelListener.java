package com.lenovo.homecloud;

import android.content.DialogInterface;

/**
 * Cancels the lookup and releases whatever token lockToken holds at that moment.
 */
class PrepareCancelListener implements DialogInterface.OnCancelListener {
    final PrepareFileTask task;

    PrepareCancelListener(PrepareFileTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
        new UnlockTask(task.activity.lockToken, task.activity.remotePath, task.activity.webdavClient).execute(new Void[0]);
    }
}
