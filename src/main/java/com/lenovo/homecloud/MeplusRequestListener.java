/*
 * Implements IRequestListener for FindDeviceActivity. The onRequestSendTo callback changes no
 * state and reads none of its arguments.
 */
package com.lenovo.homecloud;

import com.lenovo.meplus.deviceservice.IMeplus.IRequestListener;

class MeplusRequestListener implements IRequestListener {

	final FindDeviceActivity activity;

    MeplusRequestListener(FindDeviceActivity findDeviceActivity) {
        this.activity = findDeviceActivity;
    }

    @Override
    public void onRequestSendTo(String deviceName, String key, String command, String message) {
    }
}
