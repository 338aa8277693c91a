package com.lenovo.homecloud.content;

/**
 * Device identity plus connection settings. The setters do no validation.
 * Browsing keeps a picture category in it: deviceVersion is the title, deviceName the bookmark,
 * macAddress the object id, deviceModel the cover URL, port the child count and timeout the index.
 */
public class DeviceInfo {
    private String macAddress;
    private String deviceName;
    private String deviceModel;
    private String deviceVersion;
    /**
     * port and timeout start at 0 and accept any int. The TCP range 0 to 65535 is not checked
     * here.
     */
    private int port;
    private int timeout;
    
    public String getDeviceName() {
        return deviceName;
    }
    public void setPort(int port) {
        this.port = port;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public String getDeviceModel() {
        return deviceModel;
    }
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
    public String getDeviceVersion() {
        return deviceVersion;
    }
    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }
    public int getPort() {
        return port;
    }
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
    public String getMacAddress() {
        return macAddress;
    }
}
