/*
 * Runs a subclass's fetch once on its own thread and reports the outcome to registered Observers
 * through an ObserverSet proxy. start launches run at most once; run calls fetch and reports any
 * Throwable as an error. It then marks the fetcher done unless it was canceled, and reports the
 * cancellation otherwise. cancel takes effect only before done, and its notify flag decides
 * whether done and canceled callbacks fire, while error callbacks are sent regardless.
 */
package com.pv.data.cache;

import com.pv.twonky.mediacontrol.util.MediaControlException;
import com.pv.util.Log;
import com.pv.util.ObserverSet;

import java.util.Set;

public abstract class Fetcher implements Runnable {
	public static interface Observer {
		public void onFetcherCanceled(Fetcher fetcher);
		public void onFetcherDone(Fetcher fetcher);
		public void onFetcherError(Fetcher fetcher, Throwable e);
	}
	
	public static final String TAG = "Fetcher";
    private volatile boolean mIsCanceled;
    private volatile boolean mIsDone;
    private volatile boolean mIsFetching;
    private boolean mIsStarted;
    private ObserverSet mObservers;
    private int mPriority;
    /**
     * Cleared by cancel(false); it gates notifyCanceled and notifyDone but not notifyError.
     */
    private volatile boolean mNotifyCanceledOrDone;
    
    public Fetcher() {
        mIsStarted = false;
        mIsDone = false;
        mIsCanceled = false;
        mNotifyCanceledOrDone = true;
        mIsFetching = false;
        mObservers = new ObserverSet(Observer.class);
        mPriority = Thread.NORM_PRIORITY;
    }
    
    public boolean cancel()
    {
        return cancel(true);
    }
    
    public synchronized boolean cancel(boolean notify)
    {
        mNotifyCanceledOrDone = notify;
        if (!mIsDone) {
        	Log.w(TAG, "Fetcher " + hashCode() + " canceling, notify = " + notify + ".");
            mIsCanceled = true;
        }
        else {
        	Log.w(TAG, "Fetcher " + hashCode() + " already finished, couldn't be canceled.");
        }
        // Done and canceled exclude each other, so this returns false once done is set and true if
        // an earlier call already canceled.
        return mIsCanceled;
    }

    public void done() {
    	boolean notify;
    	synchronized (this) {
    		// Checked and set under the same lock as cancel, so done and canceled never both
    		// become true and the done callback fires once.
    		notify = !mIsDone && !mIsCanceled;
    		if (notify)
    			mIsDone = true;
    	}
    	if (notify) {
    		Log.v(TAG, "Fetcher " + hashCode() + " done.");
    		notifyDone();
    	}
    }
    
    protected abstract void fetch() throws MediaControlException;

    public Set getObservers()
    {
        return mObservers;
    }

    public int getPriority()
    {
        return mPriority;
    }

    public boolean isCanceled()
    {
        return mIsCanceled;
    }

    public boolean isDone()
    {
        return mIsDone;
    }

    public boolean isFetching()
    {
        return mIsFetching;
    }

    public boolean isStarted()
    {
        return mIsStarted;
    }

    public void notifyCanceled() {
        if (mNotifyCanceledOrDone)
            ((Observer)mObservers.proxy()).onFetcherCanceled(this);
    }

    protected void notifyDone() {
        if (mNotifyCanceledOrDone)
            ((Observer)mObservers.proxy()).onFetcherDone(this);
    }

    public void notifyError(Throwable e) {
    	Log.e(TAG, "Fetcher " + hashCode() + " error: " + e);
        ((Observer)mObservers.proxy()).onFetcherError(this, e);
    }

    public void run() {
    	if (!isCanceled()) {
    		try
    		{
    			mIsFetching = true;
    			Log.v(TAG, "Fetcher " + hashCode() + " fetching.");
    			fetch();
    			mIsFetching = false;
    		}
    		catch (Throwable e) {
    			// An error still falls through to the done-or-canceled step below, so observers
    			// can get an error followed by a done callback.
    			notifyError(e);
    		}
    		finally {
    			mIsFetching = false;
    		}
    		
    		if (!isCanceled())
    			done();
    		// A cancel landing between the check above and done's lock makes done do nothing; this
    		// re-check then reports the cancellation instead.
    		if (isCanceled())
    			notifyCanceled();
    	}
    	else
    		notifyCanceled();
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }
    
    public Thread start()
    {
        Thread thread = null;
        // A second call returns null without starting another thread.
        if (!mIsStarted) {
        	mIsStarted = true;
        	thread = new Thread(this);
        	thread.setPriority(getPriority());
        	thread.start();
        	Log.v(TAG, "Fetcher " + hashCode() + " started.");
        }

        return thread;
    }
}
