/*
 * When the dialog is cancelled while the SOAP request task is running, cancels the task with
 * interruption and shows the scroll view again; in any other state nothing changes.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

class SystemInfoCancelListener implements DialogInterface.OnCancelListener {
    final SettingHCCSystemInfoActivity activity;

    SystemInfoCancelListener(SettingHCCSystemInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.mSoapRequestTask != null && activity.mSoapRequestTask.getStatus() == AsyncTask.Status.RUNNING) {
            activity.mSoapRequestTask.cancel(true);
            activity.scrollView.setVisibility(View.VISIBLE);
        }

    }
}
