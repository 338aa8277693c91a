/*
 * Takes a device list from msg.obj on the handler's thread, stores it in the activity, hands it to
 * the adapter and asks the list to redraw.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class DeviceListHandler extends Handler {


    final SettingHCCBroadcastDeviceListActivity activity;
    
    DeviceListHandler(SettingHCCBroadcastDeviceListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.devices = (List) msg.obj;

        activity.adapter.setDevices(activity.devices);
        activity.adapter.notifyDataSetChanged();
    }
}
