/*
 * Stops the account activity's background request when its dialog is cancelled.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.os.AsyncTask;

class AccountManagementCancelListener implements DialogInterface.OnCancelListener {
    final SettingAccountManagementAccountActivity activity;

    AccountManagementCancelListener(
            SettingAccountManagementAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a RUNNING task is cancelled; a null, pending or finished task is left alone.
        if (null != activity.accountTask
                && activity.accountTask.getStatus() == AsyncTask.Status.RUNNING) {
            activity.accountTask.cancel(true);
        }
    }
}
