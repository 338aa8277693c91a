/*
 * Relays each broadcast of the SDK message action to every known device: onReceive reads the "msg"
 * text and the sender's "module_name" extra, then passes each device id from the link API to the
 * service's buildAndSendMessage on the "message_service" service with no forced channel.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class InternalMsgReceiver extends BroadcastReceiver {
    private static final String CLS = "LocalSDKMsgReceiver: ";
    final SuperDeviceLinkService service;
    
    public InternalMsgReceiver(SuperDeviceLinkService aService) {
        service = aService;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        service.mLog.printAndSave("superdevicelink1", 
                CLS + "receive local SDK message ----> " + intent.getAction() + " " + intent.getStringExtra("msg"));
        String Content = intent.getStringExtra("msg");
        String fromAppName = intent.getStringExtra("module_name");
        // Senders that omit module_name are sent as "core_service"; a null or empty device list
        // means nothing is sent.
        if (fromAppName == null) {
            fromAppName = "core_service";
        }
        List deviceList = service.getLinkAPI().GetDeviceIdList();
        if (deviceList != null && !deviceList.isEmpty()) {
            for (int i = 0; i < deviceList.size(); i++) {
                service.buildAndSendMessage((String) deviceList.get(i), fromAppName, "message_service", Content, 0);
            }
        }
    }
}
