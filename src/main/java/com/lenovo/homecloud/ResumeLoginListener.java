/*
 * When authentication finishes, whatever the success flag and result, this unregisters and
 * re-registers the activity's Meplus listeners. It then posts message 4, which makes EventHandler
 * cancel the search timer and start a new search.
 */
package com.lenovo.homecloud;

import android.os.Message;

import com.lenovo.lsf.account.PsAuthenServiceL.OnAuthenListener;

class ResumeLoginListener implements OnAuthenListener {

	final FindDeviceActivity activity;

    ResumeLoginListener(FindDeviceActivity findDeviceActivity) {
        this.activity = findDeviceActivity;
    }

    @Override
    public void onFinished(boolean success, String result) {
        this.activity.unregisterMeplusListeners();
        this.activity.registerMeplusApp();
        Message message = this.activity.eventHandler.obtainMessage(4);
        this.activity.eventHandler.sendMessage(message);
    }
}
