/*
 * Request listener that turns the server's timeout reply into a delay and sets an alarm with it.
 */
package com.lenovo.homecloud;

import com.lenovo.homecloud.network.RequestListener;

/**
 * Callback class to receive messages of server.
 * 
 * @see RequestListener
 */
class TimeoutSyncCallback implements RequestListener {

    @Override
    public void onMessageSent(int who) {
    }

    @Override
    public void onMessageReply(int who, int code, String text) {
        if (code == 0 && text != null) {
            // A non-numeric body throws NumberFormatException here.
            int timeout = Integer.parseInt(text);
            // For example, a reply of 600 gives (100 - 10) * 1000 = 90000 ms. Integer division
            // drops remainders first.
            int timeoutMillis = (timeout/ 6 - 10) * 1000;
            TimeoutBroadcastReceiver.startAlarm(TimeoutBroadcastReceiver.context, timeoutMillis);
        } 
    }

    @Override
    public void onMessageFailed(int who) {
    }

}
