package com.pv.util;

/**
 * Enumerates the ways that {@link AbstractStateManager} can send its notifications.
 */
public enum AbstractStateManager$NotificationScheme {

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

    AbstractStateManager$NotificationScheme(boolean queue, boolean all, boolean thread) {
        mUseQueue = queue;
        mPostAll = all;
        mUseThread = thread;
    }
}
