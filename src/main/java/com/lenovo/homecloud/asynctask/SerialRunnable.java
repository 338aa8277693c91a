/*
 * Wraps a task so that, even when it throws, its SerialExecutor is told to start the next queued
 * task.
 */
package com.lenovo.homecloud.asynctask;

class SerialRunnable implements Runnable {
    private final Runnable runnable;
    final SerialExecutor executor;

    SerialRunnable(SerialExecutor executor, Runnable runnable) {
        this.executor = executor;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } finally {
            executor.scheduleNext();
        }
    }
}
