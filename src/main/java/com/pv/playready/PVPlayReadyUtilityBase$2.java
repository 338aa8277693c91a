package com.pv.playready;

import android.content.Context;
import android.os.Message;
import android.util.Log;

/**
 * Download thread for CreateAsync: runs getPlayReady, stops the timer, then posts message 100 with
 * the result.
 */
class PVPlayReadyUtilityBase$2
    implements Runnable {

    final PVPlayReadyUtilityBase utility;
    final Context val$aContext;
    final String val$appUserAgentStr;

    PVPlayReadyUtilityBase$2(PVPlayReadyUtilityBase base, Context context, String s) {
        utility = base;
        val$aContext = context;
        val$appUserAgentStr = s;
    }

    @Override
    public void run() {
        Log.d("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - Spawned a new thread ");
        // Published so the timer thread can interrupt and join this thread.
        utility.mgetPlayreadyThread = Thread.currentThread();
        int status = utility.getPlayReady(val$aContext, val$appUserAgentStr);
        // -2 means the timer cancelled this run. The timer posts the timeout itself, so posting
        // here would notify twice.
        if (status == -2) {
            Log.e("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - the thread is cancelled");
            return;
        }
        if (utility.mTimerThread != null && utility.mTimerThread.isAlive()) {
            Log.v("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - interrupt the timer thread");
            // The interrupt wakes the timer from its sleep, and it then returns without posting
            // 101.
            utility.mTimerThread.interrupt();
            try {
                Log.v("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - waiting for the timer thread's completion");
                utility.mTimerThread.join();
                Log.v("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - waiting's done");
            } catch (InterruptedException interruptedexception) {
                if (utility.mTimerThread != null && utility.mTimerThread.isAlive()) {
                    utility.mTimerThread.interrupt();
                }
                // The result is still posted below even if the wait is interrupted.
                Log.v("PVPlayReadyUtilityBase", "getPlayReadyInSeparateThread: - the download completes at the same time as timeout, count as success");
            }
        }
        try {
            Message message = utility.mHandler.obtainMessage();
            message.what = 100;
            PVPlayReadyUtilityBase$CBInfo cbinfo = new PVPlayReadyUtilityBase$CBInfo(status, 0, val$aContext, null);
            message.obj = cbinfo;
            utility.mHandler.sendMessage(message);
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.v("PVPlayReadyUtilityBase", (new StringBuilder()).append("Sendmessage Exception!!!!!!!!!!!!!").append(exception).toString());
        }
    }
}
