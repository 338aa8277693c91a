package com.pv.util;

/** Runs a loop updating the status of managers in its own thread. */
class AbstractStateManager$Runner implements Runnable {

    // Fields
    boolean mClosed;
    AbstractStateManager mManager;
    private final Object mLock;

    AbstractStateManager$Runner(Object lock) {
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
