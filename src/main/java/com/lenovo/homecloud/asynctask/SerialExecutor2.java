/*
 * Runs submitted runnables one at a time, in submission order. It queues wrappers and hands only
 * the head of the queue to the shared thread pool, and each wrapper schedules the next when it
 * ends.
 */
package com.lenovo.homecloud.asynctask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

class SerialExecutor2 implements Executor {

	SerialExecutor2() {
		tasks = new ArrayDeque();
	}

	protected synchronized void scheduleNext() {
		if ((activeRunnable = (Runnable) tasks.poll()) != null)
			ManagedAsyncTask.threadPoolExecutor.execute(activeRunnable);
	}

	final ArrayDeque tasks;
	Runnable activeRunnable;

	@Override
	public synchronized void execute(final Runnable r) {
		tasks.offer(new SerialRunnable2(this, r));
		// Starts work only when nothing is active; otherwise the running wrapper calls
		// scheduleNext when it finishes.
		if (activeRunnable == null)
			scheduleNext();
	}

}
