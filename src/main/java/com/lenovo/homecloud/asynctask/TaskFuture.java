package com.lenovo.homecloud.asynctask;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a ManagedAsyncTask's worker. When the worker never ran, because the task was cancelled
 * first, done() still posts a result (null), so the task finishes through onCancelled.
 */
class TaskFuture extends FutureTask {

	final ManagedAsyncTask task;

	TaskFuture(ManagedAsyncTask task, TaskCallable worker) {
		super(worker);
		this.task = task;
	}

	@Override
	protected void done() {
		try {
			task.postResultIfNotInvoked(get());
		} catch (InterruptedException e) {
			Log.w("ManagedAsyncTask", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occured while executing doInBackground()",
					e.getCause());
		} catch (CancellationException e) {
			task.postResultIfNotInvoked(null);
		}
	}
}
