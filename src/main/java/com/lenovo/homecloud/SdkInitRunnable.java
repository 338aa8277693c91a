/*
 * Logs the runtime in with the account user name and its St data. The data is first read with the
 * flag false and read again with true only if the first read gives null. Login is skipped if both
 * reads give null or the runtime is absent.
 */
package com.lenovo.homecloud;

import com.lenovo.lsf.account.PsAuthenServiceL;

class SdkInitRunnable implements Runnable {

	final FindDeviceActivity activity;

    SdkInitRunnable(FindDeviceActivity findDeviceActivity) {
        this.activity = findDeviceActivity;
    }

    @Override
    public void run() {
        String id = PsAuthenServiceL.getUserName(activity);
        String st = PsAuthenServiceL.getStData(activity, "account-realm.example", false);
        if (st == null) {
            st = PsAuthenServiceL.getStData(activity, "account-realm.example", true);
        }
        if (st != null && ((BeaconApplication) activity.getApplication()).getMeplus() != null) {
            ((BeaconApplication) activity.getApplication()).getMeplus().login(id, st);
        }
    }
}
