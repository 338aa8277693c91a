package com.pv.playready;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Passes queued native callbacks to ErrorCallback on this handler's looper thread.
 * PVPlayReadyUtilityBase passes itself as both base and pru_obj.
 */
class PVPlayReadyUtilityBase$EventHandler extends Handler
{
    final PVPlayReadyUtilityBase utility;
    private PVPlayReadyUtilityBase mPRUtil;

    public PVPlayReadyUtilityBase$EventHandler(PVPlayReadyUtilityBase base, PVPlayReadyUtilityBase pru_obj, Looper looper) {
        super(looper);
        utility = base;
        mPRUtil = pru_obj;
    }

    @Override
    public void handleMessage(Message msg) {
       Log.d("PVPlayReadyUtilityBase","handleMessage() in");
       if(msg == null)
       {
           Log.e("PVPlayReadyUtilityBase","msg == null");
       }
       else
       {
           // msg.obj must be a CBInfo, as postEvent sends.
           PVPlayReadyUtilityBase$CBInfo cbInfo = (PVPlayReadyUtilityBase$CBInfo)msg.obj;
           mPRUtil.ErrorCallback(cbInfo.mStatus, cbInfo.mCommandId, cbInfo.mContext, cbInfo.mBundle);
       }
    }
};
