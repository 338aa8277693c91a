/*
 * Routes service messages: what 0 runs checkBackup, and what 1 starts a sync session only when
 * syncState is 0. Both run only while the weakly held service is still reachable, and other codes
 * are ignored.
 */
package com.lenovo.homecloud.asynctask;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ServiceHandler extends Handler {
	private WeakReference serviceRef;
	final TaskService service;
	public ServiceHandler(TaskService paramTaskService1, TaskService paramTaskService2) {
		super();
		service = paramTaskService1;
		serviceRef = new WeakReference<TaskService>(paramTaskService2);
	}
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			if (serviceRef.get() != null)
				service.checkBackup();
		} else if (msg.what == 1
				&& (serviceRef.get() != null)
				&& (service.syncState == 0)) {
			service.startSyncSession();
		}
	}
}
