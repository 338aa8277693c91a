package com.pv.playready;

import android.os.Parcel;

// Holds the session id and caller context of a command, relayed back through ErrorCallback
class PVPlayReadyUtilityBase$SessionContext
{

    final PVPlayReadyUtilityBase utility;
    private int mSessionId;
    private Parcel mContext;

    /**
     * The caller's Parcel is kept by reference and handed back unchanged to
     * PlayReadyUtilityCommandCompleted.
     */
    public PVPlayReadyUtilityBase$SessionContext(PVPlayReadyUtilityBase base, int sessionId, Parcel context) {
        utility = base;
        mSessionId = sessionId;
        mContext = context;
    }

    public Parcel getContext() {
        return mContext;
    }

    public int getSessionId() {
        return mSessionId;
    }
}
