package com.pv.util;

import com.pv.util.impl.ThreadUtilsImpl;

import java.util.concurrent.Executor;

public class ThreadUtils {
    /**
     * Runs the task at once on the calling thread.
     */
    private static Executor directExecutor = new Executor() {
        @Override
        public void execute(final Runnable r) {
            r.run();
        }
    };

    /**
     * Posts with force set to false, the same as runOnUiThread(Runnable).
     */
    private static Executor uiThreadExecuter = new Executor() {
        @Override
        public void execute(final Runnable r) {
            ThreadUtils.runOnUiThread(r, false);
        }
    };

    public static Executor getDirectExecutor() {
        return directExecutor;
    }

    public static Executor getUiThreadExecutor() {
        return uiThreadExecuter;
    }

    public static boolean isOnUiThread() {
        return ThreadUtilsImpl.isOnUiThread();
    }

    /**
     * Runs on the current thread until the specified thread finishes (with no
     * timeout). Convience function to avoid try / catch when using Thread.join.
     */
    public static void join(final Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt status so callers can still see it. The join ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs on the current thread until the specified thread finishes (or times
     * out). Convience function to avoid try / catch when using Thread.join.
     * 
     * @param thread
     *            the thread to wait on
     * @param milis
     *            timeout in milliseconds
     */
    public static void join(final Thread thread, final long milis) {
        try {
            // A timeout of 0 waits with no limit, as Thread.join does.
            thread.join(milis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs on the current thread until the specified thread finishes (or times
     * out). Convience function to avoid try / catch when using Thread.join.
     * 
     * @param thread
     *            the thread to wait on
     * @param milis
     *            timeout in milliseconds, added to nanos
     * @param nanos
     *            timeout in nanoseconds, added to milis
     */
    public static void join(final Thread thread, final long milis,
            final int nanos) {
        try {
            thread.join(milis, nanos);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Same as passing force as false.
     */
    public static void runOnUiThread(final Runnable runnable) {
        ThreadUtilsImpl.runOnUiThread(runnable, false);
    }

    public static void runOnUiThread(final Runnable runnable,
            final boolean force) {
        ThreadUtilsImpl.runOnUiThread(runnable, force);
    }

    /**
     * Sleep on the current thread. Convenience method to avoid try / catch with
     * Thread.sleep().
     * 
     * @param milis
     *            timeout in milliseconds
     */
    public static void sleep(final long milis) {
        try {
            // Interruption ends the sleep early and sets the interrupt status again. A negative
            // time throws IllegalArgumentException.
            Thread.sleep(milis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sleep on the current thread. Convenience method to avoid try / catch with
     * Thread.sleep().
     * 
     * @param milis
     *            timeout in milliseconds, added to nanos
     * @param nanos
     *            timeout in nanos, added to milis
     */
    public static void sleep(final long milis, final int nanos) {
        try {
            Thread.sleep(milis, nanos);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Convenience version of wait.<br>
     * Note: The monitor must be acquired before calling or this will throw
     * IllegalMonitorStateException<br>
     * This method does not throw the checked InterruptedException, instead it
     * sets the interrupted bit and returns normally.
     * 
     * @param monitor
     *            notifying object for the wait (typically "this")
     */
    public static void wait(final Object monitor) {
        try {
            // Can wake without notify, so callers should recheck their condition in a loop.
            monitor.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Convenience function to make Object.wait easier to use. Sets the
     * interrupted bit without throwing checked exception and utilized milis
     * timeout.
     * 
     * @param monitor
     *            the object to wait on
     * @param milis
     *            timout in milis
     */
    public static void wait(final Object monitor, final long milis) {
        try {
            // A timeout of 0 waits with no limit, as Object.wait does.
            monitor.wait(milis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Convenience function to make Object.wait easier to use. Sets the
     * interrupted bit without throwing checked exception and utilized milis and
     * nanos for the timeout.
     * 
     * @param monitor the object to wait on
     * @param milis timout in milis to add to nanos
     * @param nanos to add to milis
     */
    public static void wait(final Object monitor, final long milis,
            final int nanos) {
        try {
            monitor.wait(milis, nanos);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
