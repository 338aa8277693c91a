/*
 * Called by BackPressDialog on a back press, and by the helpers' negative-button listeners, before
 * they dismiss.
 */
package com.lenovo.homecloud.dialog;

public interface BackPressCallback {
    void runBackPress();
}
