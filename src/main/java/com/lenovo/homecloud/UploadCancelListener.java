/*
 * When the dialog is cancelled, interrupts the upload task if it is running; a task that is
 * pending or finished, or none at all, is left alone.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.os.AsyncTask;

class UploadCancelListener implements DialogInterface.OnCancelListener {

	final LocalFileUploadActivity activity;
	
	UploadCancelListener(LocalFileUploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(activity.uploadTask != null && activity.uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			activity.uploadTask.cancel(true);
		}
	}

}
