package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class of send to task information.
 */
public class TaskInfoSendTo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public TaskInfoSendTo createFromParcel(Parcel in) {
            return new TaskInfoSendTo(in);
        }

        @Override
        public TaskInfoSendTo[] newArray(int size) {
            return new TaskInfoSendTo[size];
        }

    };
    private String deviceId;
    private long taskId;

    public TaskInfoSendTo() {
    }

    /**
     * Construct a TaskInfoSendTo instance with Parcel.
     *
     * @param in Parcel instance
     */
    public TaskInfoSendTo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equal when both task id and device id match. The argument must be a non-null TaskInfoSendTo,
     * and both device ids must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        return ((TaskInfoSendTo) o).getDeviceId().contentEquals(getDeviceId())
                && ((TaskInfoSendTo) o).getTaskId() == getTaskId();
    }

    /**
     * Get the device Id.
     *
     * @return Device Id.
     */
    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * Get the task Id.
     *
     * @return Task Id.
     */
    public long getTaskId() {
        return this.taskId;
    }

    /**
     * Uses only the task id, cut to int. Equal objects share a task id, so this stays consistent
     * with equals.
     */
    @Override
    public int hashCode() {
        return (int) getTaskId();
    }

    /**
     * Read the information of TaskInfoSendTo from Parcel.
     *
     * @param in Parcel instance
     */
    public void readFromParcel(Parcel in) {
        // Long first, then string, matching writeToParcel; swapping either side misreads both
        // values.
        this.taskId = in.readLong();
        this.deviceId = in.readString();
    }

    /**
     * Set the device Id.
     *
     * @param deviceId Device Id.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Set the taskId.
     *
     * @param taskId Task Id.
     */
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    /**
     * Write the information of TaskInfoSendTo to Parcel.
     *
     * @param dest  Parcel instance
     * @param flags Flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.taskId);
        dest.writeString(deviceId);
    }
}
