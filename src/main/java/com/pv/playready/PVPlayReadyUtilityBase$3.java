package com.pv.playready;

import android.content.Context;
import android.os.Message;
import android.util.Log;

/**
 * Timer thread for CreateAsync. After aTimeout ms it interrupts and cancels the download, waits
 * for it, then posts 101 with status -11.
 */
class PVPlayReadyUtilityBase$3
    implements Runnable {

    final PVPlayReadyUtilityBase utility;
    final int val$aTimeout;
    final Context val$aContext;

    PVPlayReadyUtilityBase$3(PVPlayReadyUtilityBase base, int i, Context context) {
        utility = base;
        val$aTimeout = i;
        val$aContext = context;
    }

    @Override
    public void run() {
        try {
            utility.mTimerThread = Thread.currentThread();
            // A negative timeout skips the sleep and goes straight to the cancel step.
            if (val$aTimeout >= 0) {
                Thread.sleep(val$aTimeout);
            }
        } catch (InterruptedException interruptedexception) {
            Log.v("PVPlayReadyUtilityBase", "timerInThread: - the thread is interrupted, i.e. the download thread completes before timeout.");
            return;
        }
        if (utility.mgetPlayreadyThread != null && utility.mgetPlayreadyThread.isAlive()) {
            Log.v("PVPlayReadyUtilityBase", "timerInThread: - interrupt the download thread");
            // The interrupt alone may not stop a blocked download, so cancelDownload is also
            // called on the provisioning object.
            utility.mgetPlayreadyThread.interrupt();
            Log.v("PVPlayReadyUtilityBase", "timerInThread: - cancel the download");
            utility.cancelPlayReadyDownload(utility.mProvisioningObject);
            try {
                Log.v("PVPlayReadyUtilityBase", "timerInThread: - waiting for the download thread's completion");
                utility.mgetPlayreadyThread.join();
                Log.v("PVPlayReadyUtilityBase", "timerInThread: - waiting's done");
            } catch (InterruptedException interruptedexception1) {
                // Returns without posting the timeout.
                Log.v("PVPlayReadyUtilityBase", "timerInThread: - the download thread completes, cancel timer and quit");
                return;
            }
        }
        try {
            Message message = utility.mHandler.obtainMessage();
            message.what = 101;
            PVPlayReadyUtilityBase$CBInfo cbinfo = new PVPlayReadyUtilityBase$CBInfo(-11, 0, val$aContext, null);
            message.obj = cbinfo;
            utility.mHandler.sendMessage(message);
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.v("PVPlayReadyUtilityBase", (new StringBuilder()).append("Sendmessage Exception in timeout !!!").append(exception).toString());
        }
    }
}
