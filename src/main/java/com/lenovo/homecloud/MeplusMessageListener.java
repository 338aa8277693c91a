/*
 * Receives a device message, shortens its source and writes the source, application key and value
 * to the debug log. It also builds a Message whose Bundle holds the source under "from" and the
 * value under "message".
 */
package com.lenovo.homecloud;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lenovo.meplus.deviceservice.IMeplus.IMessageListener;

class MeplusMessageListener implements IMessageListener {

	final FindDeviceActivity activity;

    MeplusMessageListener(FindDeviceActivity findDeviceActivity) {
        this.activity = findDeviceActivity;
    }

    @Override
    public void onReceive(String source, String key, String command, String value) {
        // Only the second "/"-separated segment is kept, so "owner/phone" becomes "phone". A
        // source without "/" stays whole.
        if (source.contains("/")) {
            source = source.split("/")[1];
        }
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("from", source);
        bundle.putString("message", value);
        message.setData(bundle);
        Log.d("FindDeviceActivity", "onReceiveMessage:from Device: " + source + " from application: " + key + " message : " + value);
    }
}
