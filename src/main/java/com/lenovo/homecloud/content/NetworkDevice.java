package com.lenovo.homecloud.content;

/**
 * A discovered network device. New instances start disabled.
 */
public class NetworkDevice {
    private String macAddress;
    private boolean enabled = false;
    private String deviceName;
    private String serverName;
    private String ipAddress;
    /**
     * lastSeen stays 0 until setLastSeen is called. Its unit is whatever callers pass in.
     */
    private long lastSeen;
    
    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }
    public String getServerName() {
        return serverName;
    }
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public long getLastSeen() {
        return lastSeen;
    }
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
    public String getIpAddress() {
        return ipAddress;
    }
    public String getMacAddress() {
        return macAddress;
    }
}
