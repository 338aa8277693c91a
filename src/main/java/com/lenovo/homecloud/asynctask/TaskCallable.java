/*
 * Worker body run by a task's FutureTask. It marks the task invoked, lowers the thread to
 * background priority, runs doInBackground with the stored params and posts the result.
 */
package com.lenovo.homecloud.asynctask;

class TaskCallable extends TaskWorker {

	TaskCallable(ManagedAsyncTask ot) {
		super();
		this.owner = ot;
	}

	final ManagedAsyncTask owner;


	@Override
	public Object call() {
		owner.invoked.set(true);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		Object result = owner.doInBackground(params);
		return owner.postResult(result);
	}
}
