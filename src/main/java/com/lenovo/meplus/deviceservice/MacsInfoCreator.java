/*
 * Builds MacsInfo objects from a Parcel and allocates MacsInfo arrays, backing MacsInfo.CREATOR.
 */
package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;

class MacsInfoCreator implements Parcelable.Creator
{
    public MacsInfo createFromParcel(Parcel in)
    {
        return new MacsInfo(in);
    }

    public MacsInfo[] newArray(int size)
    {
        return new MacsInfo[size];
    }
}
