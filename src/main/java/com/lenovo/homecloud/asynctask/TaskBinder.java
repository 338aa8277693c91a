/*
 * A Binder that gives whoever holds it the TaskService it was created with, through getService.
 */
package com.lenovo.homecloud.asynctask;

import android.os.Binder;

public class TaskBinder extends Binder {
	final TaskService service;

	public TaskBinder(TaskService paramTaskService) {
		super();
		this.service = paramTaskService;
	}

	public TaskService getService() {
		return this.service;
	}
}
