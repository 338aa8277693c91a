/*
 * Describes a discovered device by id, IP, extra text, model, name, mode, state, online flag and
 * last-seen time. It can travel both as an Android Parcel and through Java serialization. equals
 * and hashCode compare deviceId alone, so two entries with the same id but different IPs or states
 * count as equal in sets and maps. writeToParcel and HCCDeviceDataCreator must keep the same field
 * order.
 */
package com.lenovo.homecloud.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class HCCDeviceData implements Parcelable, Serializable {

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public HCCDeviceData() {
    }

    /**
     * Sets mode and state to 1, while the no-argument constructor leaves both at 0, so the two
     * constructors give different starting values.
     */
    public HCCDeviceData(String deviceId, String ip, String extra, String model) {
        this.deviceId = deviceId;
        this.ip = ip;
        this.extra = extra;
        this.model = model;
        this.mode = 1;
        this.state = 1;
    }

    /**
     * Fields are package-private so HCCDeviceDataCreator can fill them directly when unparceling.
     */
    String deviceId;
    String ip;
    String extra;
    String model;
    String name;
    int mode;
    int state;
    boolean online;
    long lastSeen;
    
    
    public String getName() {
        return name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof HCCDeviceData)
            return this.deviceId.equals(((HCCDeviceData)o).getDeviceId());
        else
            return false;
    }

    /**
     * Returns 0 for a null deviceId and otherwise the id's hash, so objects with equal ids always
     * share a bucket.
     */
    @Override
    public int hashCode() {
        return deviceId == null ? 0 : deviceId.hashCode();
    }

    public String getExtra() {
        return extra;
    }

    public String getModel() {
        return model;
    }

    public boolean isOnline() {
        return online;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(state);
        dest.writeString(name);
        dest.writeString(deviceId);
        dest.writeString(ip);
        dest.writeString(extra);
        dest.writeString(model);
        // online is written boxed with writeValue rather than as a primitive, so the reader must
        // use readValue and cast to Boolean.
        dest.writeValue(online);
        dest.writeLong(lastSeen);
    }

    public static final Parcelable.Creator CREATOR = new HCCDeviceDataCreator();
}
