/*
 * Starts a sync session when the com.lenovo.homecloud.asynctask.syncalarmreceiver action arrives;
 * the constant is compared first, so a null action simply does not match.
 */
package com.lenovo.homecloud.asynctask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncAlarmReceiver extends BroadcastReceiver {
	final TaskService service;

	SyncAlarmReceiver(TaskService paramTaskService) {
		service = paramTaskService;
	}

	public void onReceive(Context paramContext, Intent paramIntent) {
		if ("com.lenovo.homecloud.asynctask.syncalarmreceiver"
				.equals(paramIntent.getAction()))
			service.startSyncSession();
	}
}
