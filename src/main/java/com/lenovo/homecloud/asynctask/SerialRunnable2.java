/*
 * Wraps a runnable so that when it ends, normally or by exception, its SerialExecutor2 starts the
 * next queued task.
 */
package com.lenovo.homecloud.asynctask;

class SerialRunnable2 implements Runnable {

	SerialRunnable2(SerialExecutor2 sexecutor, Runnable runnable) {
		super();
		owner = sexecutor;
		this.runnable = runnable;
	}

	@Override
	public void run() {
		try {
			runnable.run();
		} finally {
			owner.scheduleNext();
		}
	}

	final SerialExecutor2 owner;
	private final Runnable runnable;

}
