/*
 * When the progress dialog is cancelled, this cancels the activity's current request task,
 * allowing interruption, but only if it is running. A null or finished task is left alone.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.os.AsyncTask;

class FindDeviceCancelListener implements android.content.DialogInterface.OnCancelListener
{
	final FindDeviceActivity findDeviceActivity;

	FindDeviceCancelListener(FindDeviceActivity findDeviceActivity)
	{
		super();
		this.findDeviceActivity = findDeviceActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (findDeviceActivity.requestTask != null)
		{
			if (findDeviceActivity.requestTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				findDeviceActivity.requestTask.cancel(true);
			}
		}
	}
}
