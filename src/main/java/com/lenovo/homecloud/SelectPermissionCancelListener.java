/*
 * When the dialog is cancelled, cancels the activity's request task with interruption, but only
 * while the task is running; a null, pending or finished task is left untouched.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.os.AsyncTask;

class SelectPermissionCancelListener implements DialogInterface.OnCancelListener {
    final SettingAccountSelectPermissionActivity activity;

    SelectPermissionCancelListener(SettingAccountSelectPermissionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.requestTask != null && activity.requestTask.getStatus() == AsyncTask.Status.RUNNING) {
            activity.requestTask.cancel(true);
        }
    }
}
