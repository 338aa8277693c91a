/*
 * Base for lists of discovered devices that show the empty state if loading takes too long. After
 * the superclass init reports that a timer is needed, a runnable is posted on the main looper to
 * call setEmpty once the timeout passes. setReady cancels that runnable before passing on, so a
 * list that became ready is not later flipped to empty.
 */
package com.pv.twonky.managedlist.impl;

import android.os.Handler;
import android.os.Looper;
import android.widget.AdapterView;

import com.pv.managedlist.CellInfo;
import com.pv.managedlist.ListStateInfo;

public abstract class DeviceListImpl extends ManagedListImpl {

    private Handler mTimer;
    private Runnable mTimeoutRunnable;
    /**
     * In milliseconds, passed to postDelayed; with 5000 the list goes empty five seconds after
     * init unless setReady runs first.
     */
    private long mTimeout = 0;

    public DeviceListImpl(AdapterView listView, long timeout, CellInfo cellInfo, ListStateInfo emptyInfo,
            ListStateInfo loadingInfo, ListStateInfo errorInfo) {
        super(listView, cellInfo, emptyInfo, loadingInfo, errorInfo);
        mTimeout = timeout;
    }

    @Override
    public boolean init() {
        // The superclass decides whether a timer is needed, and its answer is passed back
        // unchanged to the caller.
        boolean timerRequired = super.init();
        if (timerRequired) {
            // Bound to the main looper so setEmpty runs on the UI thread, whichever thread called
            // init.
            mTimer = new Handler(Looper.getMainLooper());
            mTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setEmpty();
                }

            };
            mTimer.postDelayed(mTimeoutRunnable, mTimeout);
        }
        return timerRequired;
    }

    @Override
    protected void setReady() {
        // Removing the pending runnable stops a late timeout from replacing the ready list with
        // the empty state.
        mTimer.removeCallbacks(mTimeoutRunnable);
        super.setReady();
    }
}
