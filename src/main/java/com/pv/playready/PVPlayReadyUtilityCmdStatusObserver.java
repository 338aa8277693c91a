package com.pv.playready;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Told when a command of a PlayReady utility session has finished.
 */
public interface PVPlayReadyUtilityCmdStatusObserver
{
    public void PlayReadyUtilityCommandCompleted(int aStatus, int aCmdId, Parcel aContext, Bundle aMetaData);
}
