/*
 * Callback contract for engine status: critical errors, network changes, pending restarts and
 * run-state changes.
 */
package com.pv.twonky.mediacontrol;

public interface MediaControlStatusListener {
    void onCriticalError(String error);

    void onNetworkConfigurationChanged();

    void onRestartPending(String reason);

    void onRunStateChanged(MediaControl.RunState state);
}
