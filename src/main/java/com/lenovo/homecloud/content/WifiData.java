/*
 * Holds one Wi-Fi network entry for display: name, auth mode, signal, connection flag and hardware
 * address. Signal and connected are plain ints whose scale is set by whoever fills them.
 */
package com.lenovo.homecloud.content;

public class WifiData {
    private String wifiName;
    
    private String wifiAuthMode;
    private int wifiSignal;
    private int wifiConnected;
    /**
     * The hardware address is stored as given, with no format check.
     */
    private String wifiHwAddr;
    private int wifiProgressbar;
    
    public String getWifiName() {
        return wifiName;
    }
    public void setWifiSignal(int wifiSignal) {
        this.wifiSignal = wifiSignal;
    }
    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }
    public String getWifiAuthMode() {
        return wifiAuthMode;
    }
    public void setWifiConnected(int wifiConnected) {
        this.wifiConnected = wifiConnected;
    }
    public void setWifiAuthMode(String wifiAuthMode) {
        this.wifiAuthMode = wifiAuthMode;
    }
    public int getWifiSignal() {
        return wifiSignal;
    }
    public void setWifiHwAddr(String wifiHwAddr) {
        this.wifiHwAddr = wifiHwAddr;
    }
    public String getWifiHwAddr() {
        return wifiHwAddr;
    }
    public int getWifiConnected() {
        return wifiConnected;
    }
    
    /**
     * Joins the fields into one line for logging and prints null strings as "null".
     */
    @Override
    public String toString() {
        return "WifiData [wifiName=" + wifiName + ", wifiState=" + wifiAuthMode
                + ", wifiSignal=" + wifiSignal + ", wifiConnected="
                + wifiConnected + ", wifiProgressbar=" + wifiProgressbar + "]";
    }
}
