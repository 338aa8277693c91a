/*
 * Cancels the account screen's outstanding SOAP requests when its dialog is cancelled, then shows
 * the settings layout again.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.view.View;

import com.lenovo.homecloud.asynctask.SoapRequestTask;

import java.util.List;

class AccountCancelListener implements DialogInterface.OnCancelListener {
    final SettingAccountActivity activity;

    AccountCancelListener(SettingAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null or empty list means nothing is cancelled, and the settings layout's visibility is
        // left as it is.
        if (null != activity.pendingTasks && activity.pendingTasks.size() > 0) {
            for (SoapRequestTask task : (List<SoapRequestTask>) activity.pendingTasks) {
                task.cancel(true);
            }
            activity.pendingTasks.clear();
            activity.settingLayout.setVisibility(View.VISIBLE);
        }
    }
}
