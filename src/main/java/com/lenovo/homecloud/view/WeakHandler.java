/*
 * Holds its RegisterView only through a weak reference, so queued messages do not keep the view
 * alive. A message with what 0 dismisses the password prompt; other codes, and messages arriving
 * after the view is collected, are ignored.
 */
package com.lenovo.homecloud.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakHandler extends Handler {
    private final WeakReference viewRef;

    public WeakHandler(RegisterView registerView) {
        viewRef = new WeakReference(registerView);
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        if (viewRef.get() != null) {
            switch (msg.what) {
                case 0:
                    ((RegisterView) viewRef.get()).dismissPasswordPrompt();
                    break;
            }
        }
    }
}
