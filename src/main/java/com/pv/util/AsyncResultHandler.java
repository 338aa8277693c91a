package com.pv.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Base class representing an object whose completion can be monitored. To implement this base class, you must implement
 * the following methods: <br/>
 * <ul>
 * <li><b>boolean doCancel(boolean mayInterruptIfRunning)</b>: Implement to perform specific cancellation actions unique
 * to the task. Can be used to interrupt a blocked thread or make a blocking or time-consuming network call for example.
 * Should return true if it succeeded in canceling the task, or false if it was already complete or could not be
 * canceled.</li>
 * <br>
 * <li><b>void onCanceled(CancellationException ce)</b>: Implement to perform actions to take after cancellation has been
 * requested and the task is proven to have been canceled.</li>
 * <br>
 * <li><b>void onDone(Object result)</b>: Implement to perform actions to take after the task is complete and
 * successful.</li>
 * <br>
 * <li><b>void onFailed(ExecutionException ee)</b>: Implement to perform actions to take after a task has been
 * determined to have failed.</li>
 * </ul>
 */
public abstract class AsyncResultHandler implements Future {

    // Fields
    private volatile boolean mDone;
    /**
     * Exactly one of the three outcomes is recorded. The first notify call wins, and later ones
     * are ignored.
     */
    private volatile CancellationException mCancellationException;
    private ExecutionException mExecutionException;
    private Object mResult;
    // Dedicated lock object, since synchronizing on this could be interfered with by external code
    private Object lock = new Object();

    /** Create a new AsyncResultHandler. */
    protected AsyncResultHandler() {
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (lock) {
            if (!mDone) {
                // doCancel runs under lock and only while not done. When it succeeds, onCanceled
                // is called with lock still held, unlike the other notify paths.
                if (doCancel(mayInterruptIfRunning)) {
                    notifyCanceled();
                }
            }
        }
        // True whenever the task ended cancelled, including by an earlier cancel or
        // notifyCanceled. False if doCancel refused or another outcome came first.
        return mCancellationException != null;
    }

    /**
     * Implement to perform specific cancellation actions unique to the task. Can be used to interrupt a blocked thread
     * or make a blocking or time-consuming network call for example.
     * 
     * @param mayInterruptIfRunning
     *            The mayInterruptIfRunning parameter passed to cancel().
     * @return True if the task was successfully canceled.
     */
    protected abstract boolean doCancel(boolean mayInterruptIfRunning);

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        Object object = null;
        try {
            // Waits at most Integer.MAX_VALUE ms, about 24.9 days. If that passes, null is
            // returned instead of a timeout.
            object = get(Integer.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // Ignore
        }
        return object;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The deadline is fixed up front, so early or spurious wakeups only wait for the time
        // left. A zero or negative timeout throws at once unless the task is already done.
        long expiration = System.currentTimeMillis() + unit.toMillis(timeout);
        synchronized (lock) {
            while (!mDone) {

                // Figure remaining time and throw timeout exception if it's zero or less
                long delay = expiration - System.currentTimeMillis();
                if (delay > 0L) {
                    lock.wait(delay);
                } else {
                    throw new TimeoutException();
                }
            }
            // Every caller of get receives the same exception object.
            if (mCancellationException != null) {
                throw mCancellationException;
            } else if (mExecutionException != null) {
                throw mExecutionException;
            } else {
                return mResult;
            }
        }
    }

    @Override
    public boolean isCancelled() {
        return mCancellationException != null;
    }

    @Override
    public boolean isDone() {
        return mDone;
    }

    /**
     * Notify that the task was successfully canceled. Calling this method notifies all waiting threads and calls
     * onCanceled only once, even if called many times or by multiple threads simultaneously.
     */
    public final void notifyCanceled() {
        boolean notify = false;
        synchronized (lock) {
            if (!mDone) {
                notify = true;
                mDone = true;
                mCancellationException = new CancellationException();
                lock.notifyAll();
            }
        }
        // Only the thread that recorded the outcome gets here, so the callback runs once.
        if (notify) {
            // Callback made outside synchronization block
            onCanceled(mCancellationException);
        }
    }

    /**
     * Notify that the task finished normally and return the associated object. Calling this method sets the result,
     * notifies all waiting threads and calls onDone only once, even if called many times or by multiple threads
     * simultaneously.
     * 
     * @param result
     *            The result object.
     */
    public final void notifyDone(Object result) {
        boolean notify = false;
        synchronized (lock) {
            if (!mDone) {
                notify = true;
                mDone = true;
                // A null result is allowed, and get then returns null.
                mResult = result;
                lock.notifyAll();
            }
        }
        // Waiting threads are already released before onDone runs.
        if (notify) {
            // Callback made outside synchronization block
            onDone(result);
        }
    }

    /**
     * Notify that the task failed by throwing some exception. Calling this method sets the exception, notifies all
     * waiting threads and calls onFailed only once, even if called many times or by multiple threads simultaneously.
     * 
     * @param throwable
     *            The exception thrown.
     */
    public final void notifyFailed(Throwable throwable) {
        boolean notify = false;
        synchronized (lock) {
            if (!mDone) {
                notify = true;
                mDone = true;
                // The cause is wrapped so that get reports it as an ExecutionException.
                mExecutionException = new ExecutionException(throwable);
                lock.notifyAll();
            }
        }
        if (notify) {
            // Callback made outside synchronization block
            onFailed(mExecutionException);
        }
    }

    /**
     * Implement to perform actions to take after the task is canceled.
     * 
     * @param exception
     *            The CancellationException to be used.
     */
    protected abstract void onCanceled(CancellationException exception);

    /**
     * Implement to perform actions after the task successfully completes.
     * 
     * @param result
     *            The result object that was passed to notifyDone().
     */
    protected abstract void onDone(Object result);

    /**
     * Implement to perform actions if the task causes an exception to be thrown.
     */
    protected abstract void onFailed(ExecutionException exception);
}
