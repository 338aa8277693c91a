/*
 * Runs on the Timer thread when the timer fires. If the loading progress bar is still visible, it
 * posts message 3, and EventHandler then stops DeviceSearch and shows view state 2 on its own
 * thread.
 */
package com.lenovo.homecloud;

import android.os.Message;
import android.view.View;

import java.util.TimerTask;

class SearchTimeoutTask extends TimerTask {
	
	final FindDeviceActivity activity;

    SearchTimeoutTask(FindDeviceActivity findDeviceActivity) {
        super();
        this.activity = findDeviceActivity;
    }

    @Override
    public void run() {
        FileLog.error("FindDeviceActivity", "mTimerTask");
        if (this.activity.loadingProgressBar.getVisibility() == View.VISIBLE) {
            Message msg = this.activity.eventHandler.obtainMessage(3);
            this.activity.eventHandler.sendMessage(msg);
        }
    }
}
