/*
 * Rebuilds HCCDeviceData from a Parcel and creates arrays of it; the two interface methods forward
 * to typed helpers.
 */
package com.lenovo.homecloud.content;

import android.os.Parcel;
import android.os.Parcelable;

class HCCDeviceDataCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return readHCCDeviceData(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createHCCDeviceDataArray(size);
    }

    public HCCDeviceData readHCCDeviceData(Parcel source) {
        HCCDeviceData data = new HCCDeviceData();
        // The reads must follow writeToParcel's order: two ints, five strings, one boxed value,
        // then a long.
        data.mode = source.readInt();
        data.state = source.readInt();
        data.name = source.readString();
        data.deviceId = source.readString();
        data.ip = source.readString();
        data.extra = source.readString();
        data.model = source.readString();
        // readValue returns the Boolean that writeValue wrote, and the cast plus auto-unboxing
        // turn it into the primitive flag.
        data.online = (Boolean)source.readValue(null);
        data.lastSeen = source.readLong();
        return data;
    }

    public HCCDeviceData[] createHCCDeviceDataArray(int size) {
        return new HCCDeviceData[size];
    }

}
