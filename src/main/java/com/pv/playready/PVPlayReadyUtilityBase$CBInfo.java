package com.pv.playready;

import android.os.Bundle;

/**
 * Callback fields carried in Message.obj from the posting thread to a handler.
 */
class PVPlayReadyUtilityBase$CBInfo {

    public int mStatus;
    public int mCommandId;
    public Object mContext;
    public Bundle mBundle;

    public PVPlayReadyUtilityBase$CBInfo(int aStatus, int aCommandId, Object aContext,
            Bundle aBundle) {
        mStatus = aStatus;
        mCommandId = aCommandId;
        mContext = aContext;
        mBundle = aBundle;
    }
}
