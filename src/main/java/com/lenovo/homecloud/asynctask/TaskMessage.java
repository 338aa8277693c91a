/*
 * Pairs a task with the result or progress values posted to TaskHandler.
 */
package com.lenovo.homecloud.asynctask;

class TaskMessage {
	final ManagedAsyncTask task;
	final Object[] data;

	TaskMessage(ManagedAsyncTask ot, Object... objAry) {
		task = ot;
		data = objAry;
	}
}
