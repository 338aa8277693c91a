package com.pv.playready;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * CreateAsync completion handler, on the looper of the thread that called CreateAsync. Handles 100
 * (download done) and 101 (timeout); any other message does not notify the observer.
 */
class PVPlayReadyUtilityBase$1 extends Handler {
    final PVPlayReadyUtilityBase utility;

    PVPlayReadyUtilityBase$1(PVPlayReadyUtilityBase base) {
        utility = base;
    }

    @Override
    public void handleMessage(Message message) {
        if (message == null) {
            return;
        }

        boolean flag = false;
        boolean unknownMessage = false;
        int status = 1;
        // 100: provisioning finished, 101: provisioning timed out
        if (100 == message.what) {
            PVPlayReadyUtilityBase$CBInfo cbinfo = (PVPlayReadyUtilityBase$CBInfo) message.obj;
            status = cbinfo.mStatus;
            Log.v("PVPlayReadyUtilityBase", (new StringBuilder())
                    .append("Got CallBack - DOWNLOAD AND EXTRACTION COMPLETE!!!! status = ").append(status).toString());
            if (status == 1) {
                // Provisioning succeeded, so the installation ID is populated here, the step
                // Create does inline.
                status = utility.nativePopulateInstallationID(utility.mAppContext, PVPlayReadyUtilityBase.mAppProfileId);
                if (status != 1) {
                    Log.e("PVPlayReadyUtilityBase", "Failed to populate installation ID");
                }
            }
            if (status != 1) {
                flag = true;
            }
        } else if (101 == message.what) {
            PVPlayReadyUtilityBase$CBInfo cbinfo = (PVPlayReadyUtilityBase$CBInfo) message.obj;
            status = cbinfo.mStatus;
            Log.v("PVPlayReadyUtilityBase", (new StringBuilder())
                    .append("Got CallBack - Timeout!!!! status = ").append(status).toString());
            flag = true;
        } else {
            Log.e("PVPlayReadyUtilityBase", "Received unknown message");
            unknownMessage = true;
        }
        // Failure or timeout tears down the native utility through Delete, which also clears
        // observers and mAppContext.
        if (flag) {
            Log.v("PVPlayReadyUtilityBase", "Cleanup the initializations we have done so far");
            utility.Delete();
        }
        if (!unknownMessage) {
            // Cleared before notifying, so the observer can start CreateAsync again from inside
            // its callback.
            utility.mCreateAsyncInProgress = false;
            Log.v("PVPlayReadyUtilityBase", "Notify the completion of CreateAsync");
            utility.mObserver.CreateAsyncCommandCompleted(status);
        }
    }
}
