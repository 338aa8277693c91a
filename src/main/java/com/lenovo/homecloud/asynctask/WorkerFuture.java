package com.lenovo.homecloud.asynctask;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a BackgroundTask's worker. When the worker never ran, because the task was cancelled
 * first, done() still posts a result (null), so the task finishes through onCancelled.
 */
class WorkerFuture extends FutureTask {

	final BackgroundTask task;

	WorkerFuture(BackgroundTask task, ParamsCallable worker) {
		super(worker);
		this.task = task;
	}

	@Override
	protected void done() {
		try {
			BackgroundTask.postTaskResultIfNotInvoked(task, get());
		} catch (InterruptedException e) {
			Log.w("BackgroundTask", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occured while executing runInBackground()",
					e.getCause());
		} catch (CancellationException e) {
			BackgroundTask.postTaskResultIfNotInvoked(task, null);
		}
	}
}
