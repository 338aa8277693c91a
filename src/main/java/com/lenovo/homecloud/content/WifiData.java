package com.lenovo.homecloud.content;

/**
 * wifiConnected is an int, not a boolean, and its values come from callers. wifiSignal takes any
 * int.
 */
public class WifiData {
    private String wifiName;
    
    private String wifiState;
    private int wifiSignal;
    private int wifiConnected;
    private String wifiPassword;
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
    public String getWifiState() {
        return wifiState;
    }
    public void setWifiConnected(int wifiConnected) {
        this.wifiConnected = wifiConnected;
    }
    public void setWifiState(String wifiState) {
        this.wifiState = wifiState;
    }
    public int getWifiSignal() {
        return wifiSignal;
    }
    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }
    public String getWifiPassword() {
        return wifiPassword;
    }
    public int getWifiConnected() {
        return wifiConnected;
    }
    
    @Override
    public String toString() {
        return "WifiData [wifiName=" + wifiName + ", wifiState=" + wifiState
                + ", wifiSignal=" + wifiSignal + ", wifiConnected="
                + wifiConnected + ", wifiProgressbar=" + wifiProgressbar + "]";
    }
}
