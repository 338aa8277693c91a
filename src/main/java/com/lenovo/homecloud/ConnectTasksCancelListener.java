/*
 * When the progress dialog is cancelled, cancels every pending SOAP request task with
 * interruption, empties the list and shows the scroll view again.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.view.View;

import com.lenovo.homecloud.asynctask.SoapRequestTask;

import java.util.List;

class ConnectTasksCancelListener implements DialogInterface.OnCancelListener {

    
    final SettingActivity activity;
    ConnectTasksCancelListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With a null or empty list nothing happens, and the scroll view keeps its current
        // visibility.
        if (activity.pendingRequests != null && activity.pendingRequests.size() > 0) {
            for (SoapRequestTask task : (List<SoapRequestTask>) activity.pendingRequests) {
                    task.cancel(true);
            }
            activity.pendingRequests.clear();
            activity.scrollView.setVisibility(View.VISIBLE);
        }
    }
    
}
