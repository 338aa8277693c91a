/*
 * Holds the activity through a weak reference so queued messages do not keep it alive. On message
 * 0 it calls dismissPromptPopup if the activity still exists; other message codes are ignored.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ModifyPasswordHandler extends Handler {
    private final WeakReference activityRef;

    public ModifyPasswordHandler(SettingAccountModifyPasswordActivity fragment) {
        activityRef = new WeakReference(fragment);
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        if (activityRef.get() != null) {
            switch (msg.what) {
                case 0:
                    ((SettingAccountModifyPasswordActivity) activityRef.get()).dismissPromptPopup();
                    break;
            }
        }
    }
}
