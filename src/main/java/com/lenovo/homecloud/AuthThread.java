/*
 * Runs PsAuthenServiceL.getStData on its own thread with the stored context, the realm string and
 * the false flag. The result goes to the supplied OnAuthenListener callback, not back to the code
 * that started the thread.
 */
package com.lenovo.homecloud;

import android.content.Context;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.account.PsAuthenServiceL.OnAuthenListener;

class AuthThread extends Thread {

	final FindDeviceActivity activity;
    private final Context context;
    private final OnAuthenListener listener;

    AuthThread(FindDeviceActivity findDeviceActivity, Context context2, OnAuthenListener onAuthenListener) {
        super();
        this.activity = findDeviceActivity;
        this.context = context2;
        this.listener = onAuthenListener;
    }

    @Override
    public void run() {
        PsAuthenServiceL.getStData(this.context, "account-realm.example", this.listener, false);
    }
}
