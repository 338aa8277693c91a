/*
 * When the dialog is cancelled, cancels the activity's request task with interruption, but only
 * while the task is running; a null, pending or finished task is left alone.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.os.AsyncTask;

class OtherAccountCancelListener implements DialogInterface.OnCancelListener {
	final SettingAcountMangeOtherAcountActivity activity;

	OtherAccountCancelListener(SettingAcountMangeOtherAcountActivity activity) {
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
