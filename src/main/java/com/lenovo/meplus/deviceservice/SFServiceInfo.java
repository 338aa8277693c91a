/*
 * Carries one service's name, id, type, status, data port and command port as a Parcelable, with
 * plain accessors and a reader/writer pair that must stay in step.
 */
package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;

public class SFServiceInfo implements Parcelable {

    /**
     * Raw Creator that rebuilds an instance from a parcel; it is reached through the class loader
     * SFDeviceInfo passes when reading its service array.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public SFServiceInfo createFromParcel(Parcel parcel) {
            return new SFServiceInfo(parcel);
        }

        @Override
        public SFServiceInfo[] newArray(int size) {
            return new SFServiceInfo[size];
        }
    };
    private String m_pServiceId;
    private String m_pServiceName;
    private String m_pServiceType;
    private String m_pStatus;
    /**
     * Both ports stay 0 until a setter or a parcel sets them.
     */
    private int dataport, commandport = 0;

    public SFServiceInfo() {
    }

    public SFServiceInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Reads name, id, type, status, data port, then command port. This differs from the field
     * declaration order but must match writeToParcel exactly, or values land in the wrong fields.
     */
    private void readFromParcel(Parcel parcel) {
        m_pServiceName = parcel.readString();
        m_pServiceId = parcel.readString();
        m_pServiceType = parcel.readString();
        m_pStatus = parcel.readString();
        dataport = parcel.readInt();
        commandport = parcel.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCommandPort() {
        return commandport;
    }

    public int getDataPort() {
        return dataport;
    }

    public String getServiceId() {
        return m_pServiceId;
    }

    public String getServiceName() {
        return m_pServiceName;
    }

    public String getServiceType() {
        return m_pServiceType;
    }

    public String getStatus() {
        return m_pStatus;
    }

    public void setCommandPort(int commandport) {
        this.commandport = commandport;
    }

    public void setDataPort(int dataport) {
        this.dataport = dataport;
    }

    public void setServiceId(String serviceId) {
        m_pServiceId = serviceId;
    }

    public void setServiceName(String serviceName) {
        m_pServiceName = serviceName;
    }

    public void setServiceType(String serviceType) {
        m_pServiceType = serviceType;
    }

    public void setStatus(String status) {
        m_pStatus = status;
    }

    /**
     * Mirrors the read order exactly; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(m_pServiceName);
        parcel.writeString(m_pServiceId);
        parcel.writeString(m_pServiceType);
        parcel.writeString(m_pStatus);
        parcel.writeInt(dataport);
        parcel.writeInt(commandport);
    }

}
