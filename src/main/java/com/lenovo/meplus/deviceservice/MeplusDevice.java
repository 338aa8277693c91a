/*
 * Holds one device's identity, model, download path, account id, version, channel, status, type,
 * MAC list and offered services as mutable fields that are set one at a time. Nothing is required
 * at construction, so any field without a default stays null or zero until its setter runs. Status
 * starts as OFFLINE and the service list starts empty. Services are added through addService and
 * read back through getServices. Only some fields have getters.
 */
package com.lenovo.meplus.deviceservice;

import com.lenovo.meplus.deviceservice.MeplusRuntime.MeplusEntityStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's view of a device: what SFDeviceInfo.createMeplusDevice copies out of the service's
 * record.
 */
public class MeplusDevice {

    public enum MeplusDeviceType {
        PHONE, PAD, PC, HCC, TV;
    }

    /**
     * A service the device offers. Inner, so each one belongs to the device that created it.
     */
    public class MeplusService {
        private String name;
        private String id;
        private String status;
        private String desc;

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    private String deviceId;
    private String deviceName;
    private String deviceModel;
    private String downloadPath;
    private String lenovoId;
    private String version;
    private int connectedChannel;
    /**
     * A device whose status is never set reads as OFFLINE, not null.
     */
    private MeplusEntityStatus deviceStatus = MeplusEntityStatus.OFFLINE;
    private MeplusDeviceType deviceType;
    private String[] macs;
    /**
     * Starts empty and is never replaced, so getServices never returns null.
     */
    private List<MeplusService> services = new ArrayList<MeplusService>();

    public MeplusDevice() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setLenovoId(String lenovoId) {
        this.lenovoId = lenovoId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setConnectedChannel(int connectedChannel) {
        this.connectedChannel = connectedChannel;
    }

    public MeplusEntityStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(MeplusEntityStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public MeplusDeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(MeplusDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show up here.
     */
    public void setMacs(String[] macs) {
        this.macs = macs;
    }

    /**
     * Appends without checking for duplicates, so adding the same service twice lists it twice.
     * Any MeplusService is accepted, including one created by another device.
     */
    public void addService(MeplusService service) {
        services.add(service);
    }

    /**
     * Returns the backing list as a raw List, not a copy, so a caller that adds to it changes this
     * device.
     */
    public List getServices() {
        return services;
    }
}
