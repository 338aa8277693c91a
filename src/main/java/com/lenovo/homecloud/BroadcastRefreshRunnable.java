package com.lenovo.homecloud;

/**
 * Starts a device search and schedules the activity's timeout task.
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
        // The timeout fires 60000 ms (60 s) after the search starts.
        activity.handler.postDelayed(activity.timeoutTask, 60000);
    }
}
