/*
 * Delivers messages to an AccountSettingPage held only through a weak reference, so a queued
 * message does not keep the page alive; what 0 makes the page refresh its view, other codes are
 * ignored.
 */
package com.lenovo.homecloud.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class PageHandler extends Handler {
    private final WeakReference owner;

    public PageHandler(AccountSettingPage accountSettingPage) {
        owner = new WeakReference(accountSettingPage);
    }

    @Override
    public synchronized void handleMessage(Message message) {
        if (owner.get() != null)
            switch (message.what) {
                case 0:
                    ((AccountSettingPage) owner.get()).refreshView();
                    break;
            }
    }
}
