package com.pv.twonky.mediacontrol.util;

import com.pv.twonky.mediacontrol.AsyncListener;
import com.pv.twonky.mediacontrol.AsyncOperation;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.util.AsyncResultHandler;
import com.pv.util.Log;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * An AsyncResultHandler for an AsyncOperation.
 * @hide
 */
public class MediaControlOperation extends AsyncResultHandler implements AsyncListener {
    
    private static final String TAG = "MediaControlOperation";
    
    private AsyncOperation mOp;

    private Object lock = new Object();
    /**
     * Keyed by reference, so distinct listeners that are equal() are kept apart, and re-adding the
     * same listener replaces its payload. Becomes null once a final result is taken.
     */
    private Map mListeners = new IdentityHashMap();
    /**
     * Written under the lock in the same step that nulls mListeners, so it is valid whenever
     * mListeners is null.
     */
    private MediaControlResult mResult = null;

    /**
     * Hands out the listeners and records the final result in one locked step, so each listener
     * gets exactly one final callback. Only the first caller receives the map.
     */
    private Map takeListeners(MediaControlResult result) {
        synchronized (lock) {
            Map ret = mListeners;
            // only the first one calls this method, others will get a null listener
            mListeners = null;
            mResult = result;
            return ret;
        }
    }

    /**
     * @param l the listener for operation completion, cannot be null
     * @param payload optional data associated with the listener, will be passed
     *                back to the listener
     */
    public void addCompletionListener(CompletionListener l, Object payload) {
        if (l == null)
            throw new NullPointerException();

        boolean completed;

        // Deciding between registering and late delivery under the lock stops a listener from
        // being missed when completion happens at the same time.
        synchronized (lock) {
            completed = mListeners == null;
            if (! completed)
                mListeners.put(l, payload);
        }

        // A listener added after completion is called at once, on the caller's thread and outside
        // the lock, with the stored result.
        if (completed) {
            if (mResult == MediaControlResult.SUCCESS)
                l.onCompleted(this, payload);
            else if (mResult == MediaControlResult.CANCELED)
                l.onCanceled(this, payload);
            else
                l.onFailed(this, payload, mResult);
        }
    }

    @Override
    protected boolean doCancel(boolean interrupt) {
        // Requires setOperation first. The interrupt flag is not passed on.
        return mOp.cancel();
    }

    @Override
    public void onAsyncResult(AsyncOperation op, MediaControlResult result,
                              Object payload) {
        try {
            if (result == MediaControlResult.SUCCESS) {
                notifyDone(payload);
            }
            else if (result == MediaControlResult.CANCELED) {
                notifyCanceled();
            }
            else if (result == MediaControlResult.TIMEOUT) {
                // Copied under the lock so the onTimeout callbacks run without it and may add or
                // remove listeners.
                Map.Entry[] entries;

                synchronized (lock) {
                    if (mListeners == null)
                        entries = new Map.Entry[0];
                    else
                        entries = (Map.Entry[]) mListeners.entrySet().
                                            toArray(new Map.Entry[mListeners.size()]);
                }
                 // Listeners stay registered after a timeout, so a later success, failure or
                 // cancel still reaches them.
                 for (Map.Entry e : entries)
                     ((CompletionListener) e.getKey()).onTimeout(this, e.getValue());
                 // Don't set the operation as complete here.
            }
            else {
                // onFailed casts the cause back to MediaControlException, so failures must be
                // reported through this wrapper.
                notifyFailed(new MediaControlException(result));
            }
        }
        catch (Exception e) {
            // A throwing listener is logged here rather than passed back to whoever delivered the
            // result.
            Log.w(TAG, "Exception in resultCallback", e);
        }
    }

    @Override
    protected void onCanceled(CancellationException cause) {
        Map m = takeListeners(MediaControlResult.CANCELED);
        for (Map.Entry e : (Set<Map.Entry>) m.entrySet())
            ((CompletionListener) e.getKey()).onCanceled(this, e.getValue());
    }

    @Override
    protected void onDone(Object payload) {
        Map m = takeListeners(MediaControlResult.SUCCESS);
        for (Map.Entry e : (Set<Map.Entry>) m.entrySet())
            ((CompletionListener) e.getKey()).onCompleted(this, e.getValue());
    }

    @Override
    protected void onFailed(ExecutionException cause) {
        Map m = takeListeners(((MediaControlException) cause.getCause()).getResult());
        for (Map.Entry e : (Set<Map.Entry>) m.entrySet())
            ((CompletionListener) e.getKey()).onFailed(this, e.getValue(), mResult);
    }

    /**
     * Has no effect after completion, when the listeners have already been handed out.
     */
    public void removeCompletionListener(CompletionListener l) {
        synchronized (lock) {
            if (mListeners != null)
                mListeners.remove(l);
        }
    }

    public void setOperation(AsyncOperation op) {
        mOp = op;
    }
    
    /**
     * Requires setOperation first.
     */
    public boolean setTimeout(long millis) {
        return mOp.setTimeout(millis);
    }

    /**
     * An interface for listening to operation completion events.
     * @hide
     */
    interface CompletionListener {
        /**
         * Callback called when the operation is completed successfully.
         * @param op the sender of the event (the completed operation)
         * @param payload optional data associated with the listener
         */
        public void onCompleted(MediaControlOperation op, Object payload);

        /**
         * Callback called when the operation is failed to complete.
         * @param op the sender of the event (the failed operation)
         * @param payload optional data associated with the listener
         * @param result the error result code returned by the operation
         */
        public void onFailed(MediaControlOperation op, Object payload, MediaControlResult result);

        /**
         * Callback called when the operation has been canceled.
         * @param op the sender of the event (the canceled operation)
         * @param payload optional data associated with the listener
         */
        public void onCanceled(MediaControlOperation op, Object payload);

        /**
         * Callback called when the operation timed out.
         * @param op the sender of the event (the timed out operation)
         * @param payload optional data associated with the listener
         */
        public void onTimeout(MediaControlOperation op, Object payload);
    }
    
}
