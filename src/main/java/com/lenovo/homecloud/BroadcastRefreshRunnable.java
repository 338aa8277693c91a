package com.lenovo.homecloud;

/**
 * Starts a device search and schedules itself, the activity's timeoutTask, to run again, so the
 * devices are searched again every 60 s.
 */
class BroadcastRefreshRunnable implements Runnable {

    final SettingHCCBroadcastDeviceListActivity activity;

    BroadcastRefreshRunnable(SettingHCCBroadcastDeviceListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // If rescan() throws, the next search is still scheduled.
        try {
            activity.deviceSearcher.rescan();
        } catch (Exception e) {
        }
        // The next search runs 60000 ms (60 s) after this one starts.
        activity.handler.postDelayed(activity.timeoutTask, 60000);
    }
}
