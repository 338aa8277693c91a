/*
 * Receives messages for the add-account screen and, on what 0, asks it to dismiss its password
 * prompt; any other code is ignored.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class AddAccountHandler extends Handler {
    /**
     * The activity is held weakly so queued messages do not keep a destroyed screen alive; once
     * the reference is cleared, handleMessage returns at once.
     */
    private final WeakReference activityRef;

    public AddAccountHandler(SettingAccountAddAccountActivity logoActivity) {
        activityRef = new WeakReference(logoActivity);
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        if (activityRef.get() == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                ((SettingAccountAddAccountActivity) activityRef.get()).dismissPasswordPrompt();
                break;
            default:
                break;
        }

    }
}
