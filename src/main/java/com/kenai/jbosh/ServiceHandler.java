/*
 * Binds to the given looper and forwards every message to BoshWakeup.onHandleMessage, so all
 * heartbeat and keep-awake handling runs on that looper's thread.
 */
package com.kenai.jbosh;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {

        final BoshWakeup wakeup;

        public ServiceHandler(BoshWakeup wakeup, Looper looper) {
            super(looper);
            this.wakeup = wakeup;
        }

        @Override
        public void handleMessage(Message msg) {
            wakeup.onHandleMessage(msg);
        }
    }
