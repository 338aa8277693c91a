/*
 * Runs submitted tasks one at a time, in submission order, on BackgroundTask's shared thread pool.
 * Each task is wrapped so that its end starts the next one, and active stays null while the queue
 * is idle.
 */
package com.lenovo.homecloud.asynctask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

class SerialExecutor implements Executor {
    final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

    Runnable active;

    protected synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            BackgroundTask.threadPoolExecutor.execute(active);
        }
    }

    @Override
    public synchronized void execute(Runnable r) {
        tasks.offer(new SerialRunnable(this, r));
        if (active == null) {
            scheduleNext();
        }
    }
}
