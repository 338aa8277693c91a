/*
 * Forwards device presence changes to FindDeviceActivity: online, offline and update events all go
 * to onMeplusDeviceFound, while self-updates are only logged. MeplusXmppListener skips offline
 * devices, but this class passes them on, so onMeplusDeviceFound receives devices in any status.
 * Each callback also logs the device name, its status and, where given, the connect type.
 */
package com.lenovo.homecloud;

import com.lenovo.meplus.deviceservice.IMeplus.IDeviceListener;
import com.lenovo.meplus.deviceservice.MeplusDevice;

class MeplusDeviceListener implements IDeviceListener {

	final FindDeviceActivity activity;

    MeplusDeviceListener(FindDeviceActivity findDeviceActivity) {
        this.activity = findDeviceActivity;
    }

    @Override
    public void onOffline(MeplusDevice deviceInfo, String type) {
        this.activity.onMeplusDeviceFound(deviceInfo);
        FileLog.error("FindDeviceActivity", deviceInfo.getDeviceName() + " is: " + deviceInfo.getDeviceStatus() + " and connect type is: " + type);
    }

    @Override
    public void onOnline(MeplusDevice deviceInfo, String type) {
        this.activity.onMeplusDeviceFound(deviceInfo);
        FileLog.error("FindDeviceActivity", deviceInfo.getDeviceName() + " is:" + deviceInfo.getDeviceStatus() + " and connect type is: " + type);
    }

    @Override
    public void onSelfUpdate(MeplusDevice device) {
        FileLog.error("FindDeviceActivity", device.getDeviceName() + " onSelfUpdate:" + device.getDeviceStatus());
    }

    @Override
    public void onUpdate(MeplusDevice deviceInfo) {
        this.activity.onMeplusDeviceFound(deviceInfo);
        FileLog.error("FindDeviceActivity", deviceInfo.getDeviceName() + " onUpdate:" + deviceInfo.getDeviceStatus());
    }
}
