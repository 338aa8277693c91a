package com.pv.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class representing an object whose state can be monitored.
 * 
 */
public abstract class AbstractStateManager<S, L> implements StateManager<S, L> {

    // Fields
    private boolean mClosed;
    /**
     * Shared with the runner thread, which waits on it; setState and addStateListener wake it
     * through notifyAll.
     */
    private final Object mLock = new Object();
    private final List<L> mListeners = new CopyOnWriteArrayList<L>();
    private final List<L> mNewListeners = new LinkedList<L>();
    private final NotificationScheme mScheme;
    /**
     * mState is the last value passed to setState. mReportedState is the last value listeners were
     * told about, and it lags behind while notifications are pending.
     */
    private S mReportedState;
    private S mState;
    private LinkedList<S> mPendingNotifications;
    /**
     * True while some thread is driving update. Other callers then only enqueue and wake, so only
     * one thread notifies listeners at a time.
     */
    private boolean mHandlingNotifications;
    private Runner mRunner;

    /**
     * Create a new AbstractStateManager with reporting of the given initial state.
     */
    public AbstractStateManager(NotificationScheme scheme, S state) {
        mScheme = scheme;
        mState = mReportedState = state;
        if (scheme.mUseQueue) {
            mPendingNotifications = new LinkedList<S>();
        }
        if (scheme.mUseThread) {
            // With a thread the flag stays set for the manager's life, so callers never run
            // listeners themselves and only wake the runner.
            mHandlingNotifications = true;
            mRunner = new Runner(mLock);
            new Thread(mRunner).start();
        }
    }

    /**
     * Must be called with mLock held, since it reads the queue and the new-listener list.
     */
    final boolean isUpToDate() {
        return ObjectUtils.equal(mState, mReportedState)
                && (mPendingNotifications == null || mPendingNotifications.isEmpty())
                && mNewListeners.isEmpty();
    }

    final void update(boolean handlingNotification) {

        // Make reported state reflect current state
        for (;;) {
            L l = null;

            // First process any new listeners
            synchronized (mLock) {
                // Newly added listeners are served before any state change, and each receives the
                // current reported state through onListenerAdded.
                if (!mNewListeners.isEmpty()) {
                    l = mNewListeners.remove(0);
                    mListeners.add(l);
                }
            }

            // If we found one, send the current state to it
            if (l != null) {
                // Called outside mLock, so other threads can keep calling setState meanwhile.
                onListenerAdded(l, mReportedState);
                continue;
            }

            // Get the last reported state before checking anything else
            S o = mReportedState;
            // o holds the old state for this transition and is captured before mReportedState
            // changes below.
            Iterator<L> i;

            // Now manipulate the state of the object itself
            synchronized (mLock) {

                // Check if we're up to date
                if (isUpToDate()) {
                    // A thread driving updates from setState or addStateListener passes false and
                    // gives up the driver role here. The runner passes true and keeps it.
                    mHandlingNotifications = handlingNotification;
                    return;
                }

                // Obtain the next state
                S n = mState;
                // With a queue, pending states are reported one by one in order. Without one, only
                // the latest mState is reported and intermediate values are skipped.
                if (mPendingNotifications != null && !mPendingNotifications.isEmpty()) {
                    n = mPendingNotifications.remove();
                }

                // Move on if unchanged
                if (ObjectUtils.equal(mReportedState, n))
                    continue;

                // Update state and prepare to notify state listeners
                mReportedState = n;
                // The copy-on-write list gives a snapshot iterator, so listeners added or removed
                // during notification do not disturb this pass.
                i = mListeners.iterator();
            }

            // Notify state listeners
            while (i.hasNext()) {
                notifyStateChanged(i.next(), o, mReportedState);
            }
        }
    }

    @Override
    public void addStateListener(L stateListener) {
        // Null is rejected, and a listener already present in either list is ignored.
        if (stateListener == null)
            throw new NullPointerException();
        synchronized (mLock) {

            // Don't add duplicates
            if (mListeners.contains(stateListener) || mNewListeners.contains(stateListener))
                return;
            mNewListeners.add(stateListener);

            // If notifications are already being handled, wake the handler thread
            if (mHandlingNotifications) {
                if (mRunner != null) {
                    // Hands this manager to the runner, which processes it after waking.
                    mRunner.mManager = this;
                }
                mLock.notifyAll();
                return;
            }

            // Set the handler running flag
            mHandlingNotifications = true;
        }

        // Drive updates in this thread because the handler isn't running
        update(false);
    }

    /**
     * Call to signal this object will not be used anymore. This stops the notification thread from running to prevent
     * any memory leaks.
     */
    public void close() {
        if (!mClosed) {
            synchronized (mLock) {
                mClosed = true;

                // Notify the runner, if there is one, that it's time to close
                if (mRunner != null) {
                    // The runner exits once it has no pending manager. Without a runner, this only
                    // affects later setState calls.
                    mRunner.mClosed = true;
                }
                mLock.notifyAll();
            }
        }
    }

    /** Finalize method that calls close(). */
    @Override
    protected void finalize() {
        // Between updates the runner holds only the shared lock, not this manager, so an unused
        // manager can be finalized here, which ends its thread.
        close();
    }

    /**
     * Get the state whose value is currently being reported. This may lag behind the actual state.
     */
    public S getReportingState() {
        return mReportedState;
    }

    @Override
    public S getState() {
        return mState;
    }

    /**
     * Implement to notify listeners the actual value of the state.
     * 
     * @param listener
     *            The listener to notify
     * @param oldState
     *            The old state
     * @param newState
     *            The new state
     */
    protected abstract void notifyStateChanged(L listener, S oldState, S newState);

    /**
     * Optionally implement to notify a newly subscribed state listener of the current state. It is generally a good
     * idea to implement this since if a subscriber starts listening for state change events between state changes, the
     * current state needs to be reported or the subscriber will never see it.
     * 
     * @param newListener
     *            The newly registered state listener.
     * @param currentState
     *            The current reporting state.
     */
    protected void onListenerAdded(L newListener, S currentState) {
    }

    @Override
    public void removeAllStateListeners() {
        synchronized (mLock) {
            mListeners.clear();
            mNewListeners.clear();
        }
    }

    @Override
    public void removeStateListener(L stateListener) {
        synchronized (mLock) {
            mListeners.remove(stateListener);
            mNewListeners.remove(stateListener);
        }
    }

    @Override
    public void setState(S state) {
        synchronized (mLock) {

            // Don't notify
            if (ObjectUtils.equal(mState, state))
                return;

            // Fail if closed already
            if (mClosed) {
                // After close, setting a new value throws, while an equal value still returns
                // quietly because that check comes first.
                throw new IllegalStateException("already closed");
            }

            // Make state reflect new value
            mState = state;

            // Add to pending notifications list?
            if (mScheme.mUseQueue) {

                // Clear notifications or replace end with this state?
                if (!mScheme.mPostAll) {

                    // Clear if new state matches last reported state
                    if (ObjectUtils.equal(mReportedState, state)) {
                        // Listeners already see this value, so the pending intermediate values are
                        // dropped and nothing is reported.
                        mPendingNotifications.clear();
                        return;
                    }

                    // See if the new state is a member of the pending notifications list
                    int indexOfCurrentState = mPendingNotifications.indexOf(state);
                    // Truncate the queue after the existing entry so it ends at this state. For
                    // example, reported A, queue [B, C, D], setState(C) leaves [B, C].
                    if (indexOfCurrentState >= 0) {

                        // New state exists as a notification, remove everything
                        // after and make this the last thing to be reported
                        ListIterator i = mPendingNotifications.listIterator(indexOfCurrentState);

                        // Advance over current state
                        i.next();

                        // Remove all after current state entry
                        while (i.hasNext()) {
                            i.next();
                            i.remove();
                        }
                        return;
                    }
                }

                // Append the new state to the pending notifications list
                mPendingNotifications.add(state);
            }

            // If notifications are already being handled, wake the handler thread
            if (mHandlingNotifications) {
                if (mRunner != null) {
                    mRunner.mManager = this;
                }
                mLock.notifyAll();
                return;
            }

            // Set the handler running flag
            mHandlingNotifications = true;
        }

        // Drive updates in this thread because the handler isn't running
        update(false);
    }

    /**
     * Enumerates the ways that {@link AbstractStateManager} can send its notifications.
     */
    public enum NotificationScheme {

        /**
         * State changes will be sent directly to listeners and will be ignored if possible.
         */
        LATEST(false, false, false),

        /**
         * State changes will be posted as messages for minimum delay. Ideal for operations which wait on state changes.
         */
        SHORTEST(true, false, false),

        /**
         * State changes will be posted as all messages and sent individually for arbitrarily long send queues.
         */
        ALL(true, true, false),

        /**
         * State changes sent directly to listeners and will be ignored if possible. Runs in its own thread.
         */
        LATEST_THREADED(false, false, true),

        /**
         * State changes will be posted as messages for minimum delay. Ideal for operations which wait on state changes.
         * Runs in its own thread.
         */
        SHORTEST_THREADED(true, false, true),

        /**
         * State changes will be posted as all messages and sent individually for arbitrarily long send queues. Runs in its
         * own thread.
         */
        ALL_THREADED(true, true, true);

        /**
         * mUseQueue keeps intermediate states in order. mPostAll appends every change instead of
         * collapsing the queue, and has effect only with a queue. mUseThread starts one delivery
         * thread per manager in its constructor.
         */
        final boolean mUseQueue, mPostAll, mUseThread;

        NotificationScheme(boolean queue, boolean all, boolean thread) {
            mUseQueue = queue;
            mPostAll = all;
            mUseThread = thread;
        }
    }

    /** Runs a loop updating the status of managers in its own thread. */
    static class Runner implements Runnable {

        // Fields
        boolean mClosed;
        AbstractStateManager mManager;
        private final Object mLock;

        Runner(Object lock) {
            mLock = lock;
        }

        /** Run the queue processing loop. */
        @Override
        public void run() {
            while (true) {
                synchronized (mLock) {
                    // Exits only when closed with no manager pending, so a manager handed over just
                    // before close is still brought up to date.
                    if (mManager == null && mClosed) {
                        return;
                    } else if (mManager == null || (mManager != null && mManager.isUpToDate())) {
                        mManager = null;
                        if (mClosed) {
                            return;
                        } else {
                            try {
                                mLock.wait();
                            } catch (InterruptedException e) {
                                // Ignored
                            }
                            continue;
                        }
                    }
                }
                // Runs outside the lock because update takes mLock itself and calls listeners
                // unlocked.
                mManager.update(true);
            }
        }
    }
}
