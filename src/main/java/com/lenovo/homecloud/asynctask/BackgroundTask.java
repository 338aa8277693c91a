/*
 * Runs a subclass's runInBackground work on shared executors and reports results through one
 * static message handler, with a one-shot PENDING, RUNNING, FINISHED lifecycle. executeOnExecutor
 * checks and advances status, calls onPreExecute on the calling thread, stores the params on the
 * worker and submits the future. postResult sends message 1 carrying a TaskResult for this task,
 * and finish, reached through finishTask, dispatches on cancellation and ends the lifecycle. Every
 * executor and the handler are static, so all tasks share them.
 */
package com.lenovo.homecloud.asynctask;

import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask {
	
	private static final ThreadFactory threadFactory = new AsyncThreadFactory();
	private static final BlockingQueue workQueue;
	
	static {
		// Bounded at 10: threadPoolExecutor adds threads beyond its 5 core ones only when this
		// queue is full, up to 128, and then rejects tasks with RejectedExecutionException.
		workQueue = new LinkedBlockingQueue(10);
	}
	
	public static final Executor threadPoolExecutor;
	public static final Executor serialExecutor;
	public static final Executor fixedThreadPool;
	private static final TaskMessageHandler handler;
	private static volatile Executor defaultExecutor;
	private volatile Status status;
	/**
	 * postResultIfNotInvoked sends a result only while this is false.
	 */
	final AtomicBoolean invoked;
	private final ParamsCallable worker;
	private final FutureTask future;
	
	public BackgroundTask() {
		this.status = AsyncTask.Status.PENDING;
		this.invoked = new AtomicBoolean();
		this.worker = new WorkerTask(this);
		this.future = new WorkerFuture(this, worker);
	}
	
	// package-level entry points for the worker, future and handler classes
	static void finishTask(BackgroundTask task, Object result) {
		task.finish(result);
	}
	
	static Object postTaskResult(BackgroundTask task, Object result) {
		return task.postResult(result);
	}
	
	static void postTaskResultIfNotInvoked(BackgroundTask task, Object result) {
		task.postResultIfNotInvoked(result);
	}
	
	private void postResultIfNotInvoked(Object result) {
		if (!invoked.get()) {
			postResult(result);
		}
	}
	
	private Object postResult(Object result) {
		final Message message = handler.obtainMessage(1, new TaskResult(
				this, result));
		message.sendToTarget();
		return result;
	}
	
	/**
	 * A cancelled task gets onCancelledWithResult, which calls onCancelled, instead of onResult;
	 * either way status becomes FINISHED.
	 */
	private void finish(Object result) {
		if (isCancelled()) {
			onCancelledWithResult(result);
		}
		else {
			onResult(result);
		}
		status = Status.FINISHED;
	}
	
	public final Status getStatus() {
		return this.status;
	}
	
	/**
	 * Cancellation state lives in the future, which isCancelled and therefore finish read; a
	 * future that has already completed returns false.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}
	
	protected abstract Object runInBackground(Object... params);
	
	protected void onPreExecute() {
	}
	
	protected void onResult(Object result) {
	}
	
	protected void onProgress(Object... progress) {
	}
	
	protected void onCancelledWithResult(Object result) {
		this.onCancelled();
	}
	
	public final BackgroundTask execute(Object... params) {
		return executeOnExecutor(defaultExecutor, params);
	}
	
	public final BackgroundTask executeOnExecutor(Executor executor, Object... params) {
		// PENDING falls through to the start; a running or finished task throws, so each instance
		// runs only once.
		if (status != Status.PENDING) {
			switch (status) {
			case RUNNING: {
				throw new IllegalStateException(
						"Cannot execute task: the task is already running.");
			}
			case FINISHED: {
				throw new IllegalStateException(
						"Cannot execute task: the task has already been executed (a task can be executed only once)");
			}
			default:
				break;
			}
		}
		status = Status.RUNNING;

		onPreExecute();
		// Set before execute, whose happens-before guarantee makes params visible to the thread
		// that runs the future.
		worker.params = params;
		executor.execute(future);
		return this;
	}
	
	protected void onCancelled() {
	}
	
	public final boolean isCancelled() {
		return this.future.isCancelled();
	}
	
	static {
		// This block must follow the one that fills workQueue, because static initializers run in
		// text order and workQueue would otherwise still be null here.
		threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, 
			workQueue, threadFactory);
		serialExecutor = new SerialExecutor();
		fixedThreadPool = Executors.newFixedThreadPool(5);
		handler = new TaskMessageHandler();
		// execute uses the fixed pool, so at most 5 tasks run at once and the rest wait in its
		// queue.
		defaultExecutor = fixedThreadPool;
	}
}
