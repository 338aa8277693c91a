/*
 * Reacts to XMPP status changes. Status 0 starts P2P unless it is already running. Every status
 * then re-reads the runtime's device list and reports each device that is not offline to
 * FindDeviceActivity.onMeplusDeviceFound. Network loss is only logged.
 */
package com.lenovo.homecloud;

import android.util.Log;

import com.lenovo.androidp2p.P2PInit;
import com.lenovo.meplus.deviceservice.IMeplus.IXmppListener;
import com.lenovo.meplus.deviceservice.MeplusDevice;
import com.lenovo.meplus.deviceservice.MeplusRuntime;

import java.util.List;

class MeplusXmppListener implements IXmppListener {

	final FindDeviceActivity activity;

    MeplusXmppListener(FindDeviceActivity findDeviceActivity) {
    	super();
        this.activity = findDeviceActivity;
    }

    @Override
    public void onLoseNetwork() {
        FileLog.error("FindDeviceActivity", "onLoseNetwork");
    }

    @Override
    public void onNotifyXmppStatus(int status) {
        FileLog.error("FindDeviceActivity", "onXmppReady:" + status);
        switch (status) {
            case 0:
                // p2pStarted guards the start and stores the result of P2PInit.start, so a start
                // that returns false is tried again on the next status 0.
                if (!this.activity.p2pStarted) {
                    Log.e("hccsetting", "me++server启动前：" + this.activity.p2pStarted);
                    this.activity.p2pStarted = P2PInit.start(this.activity);
                    Log.e("hccsetting", "me++server启动后：" + this.activity.p2pStarted);
                    break;
                }
                break;
        }
        // The device list is re-read on every status, not only on 0. A null list reports nothing
        // to the activity, nor does a device that is offline.
        Log.d("FindDeviceActivity", "getDeviceInfoList...");
        // If BeaconApplication returns a null runtime, the device scan is skipped.
        if (((BeaconApplication) this.activity.getApplication()).getMeplus() != null) {
            List<MeplusDevice> list = ((BeaconApplication) this.activity.getApplication()).getMeplus().getDeviceInfoList();
            if (list != null) {
                for (MeplusDevice device :  list) {
                    if (device.getDeviceStatus() != MeplusRuntime.MeplusEntityStatus.OFFLINE) {
                        this.activity.onMeplusDeviceFound(device);
                    }
                }
                // The count includes the offline devices that were skipped above.
                Log.d("FindDeviceActivity", list.size() + " device(s) was found.");
            } else {
                Log.d("FindDeviceActivity", "no device was found.");
            }
        }
    }
}
