/*
 * Implements an AsyncTask-style life cycle in which each task runs once, moving from PENDING to
 * RUNNING to FINISHED. Executing calls onPreExecute on the caller's thread, then hands a
 * FutureTask that wraps a TaskCallable to an executor. The result and any published progress are
 * posted to one shared TaskHandler, which calls finish or onProgressUpdate on its looper thread.
 * The executors are shared statics: a bounded pool, a serial executor that feeds that pool, and
 * the default fixed pool of five threads.
 */
package com.lenovo.homecloud.asynctask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ManagedAsyncTask {
	private static final ThreadFactory threadFactory = new TaskThreadFactory();
	private static final BlockingQueue poolQueue = new LinkedBlockingQueue(
			10);
	/**
	 * Keeps 5 core threads and grows to at most 128 only after the 10-slot queue is full; extra
	 * threads idle for one second are ended. Once 128 threads are busy and the queue is full, a
	 * submission is rejected by the default policy.
	 */
	public static final Executor threadPoolExecutor = new ThreadPoolExecutor(
			5, 128, 1L, TimeUnit.SECONDS, poolQueue, threadFactory);
	public static final Executor serialExecutor = new SerialExecutor2();
	public static final Executor fixedExecutor = Executors.newFixedThreadPool(5);
	private static final TaskHandler handler = new TaskHandler();
	/**
	 * Used by execute; the other executors are reached only through executeOnExecutor.
	 */
	private static volatile Executor defaultExecutor = fixedExecutor;

	private volatile TaskStatus status;
	/**
	 * Set by TaskCallable when the work starts; postResultIfNotInvoked posts a result only while
	 * it is still false.
	 */
	final AtomicBoolean invoked;
	private final TaskCallable worker;
	private final FutureTask future;

	public ManagedAsyncTask() {
		status = TaskStatus.PENDING;
		invoked = new AtomicBoolean();
		worker = new TaskCallable(this);
		future = new TaskFuture(this, worker);
	}

	void postResultIfNotInvoked(Object result) {
		if (!invoked.get())
			postResult(result);
	}

	Object postResult(Object result) {
		// Message code 1 carries the single result to finish; publishProgress uses code 2.
		handler.obtainMessage(1, new TaskMessage(this, new Object[] { result })).sendToTarget();
		return result;
	}

	final void finish(Object result) {
		// A cancelled task gets onCancelledWithResult instead of onPostExecute, and status becomes
		// FINISHED after either callback.
		if (isCancelled())
			onCancelledWithResult(result);
		else
			onPostExecute(result);
		status = TaskStatus.FINISHED;
	}

	public final ManagedAsyncTask executeOnExecutor(
			Executor exec, Object... params) {
		// Only a PENDING task gets past this check, so a second execute throws.
		if (status != TaskStatus.PENDING) {
			switch (status) {
				case RUNNING:
					throw new IllegalStateException(
							"Cannot execute task: the task is already running.");

				case FINISHED:
					throw new IllegalStateException(
							"Cannot execute task: the task has already been executed (a task can be executed only once)");
			}
		}
		status = TaskStatus.RUNNING;
		onPreExecute();
		// Params are stored before the future is submitted, so the worker sees them when it runs.
		worker.params = params;
		exec.execute(future);
		return this;
	}

	public final TaskStatus getStatus() {
		return status;
	}

	protected abstract Object doInBackground(Object... aobj);

	protected void onPostExecute(Object result) {
	}

	public final boolean cancel(boolean flag) {
		// Delegates to the FutureTask; passing true interrupts a worker that is already running.
		return future.cancel(flag);
	}

	protected void onPreExecute() {
	}

	protected void onCancelledWithResult(Object result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	protected void onProgressUpdate(Object... values) {
	}

	public final ManagedAsyncTask execute(Object... params) {
		return executeOnExecutor(defaultExecutor, params);
	}

	protected final void publishProgress(Object... values) {
		// Progress published after cancellation is dropped.
		if (!isCancelled())
			handler.obtainMessage(2,
					new TaskMessage(this, values)).sendToTarget();
	}

	public final boolean isCancelled() {
		return future.isCancelled();
	}
}
