package com.pv.twonky.mediacontrol;

/**
 * Simple adapter class with stubbed out functions. Subclass or anonymous; for classes needing only some of the functionality.
 *
 */
public abstract class MediaControlStatusAdapter implements MediaControlStatusListener {

    /**
     * onRestartPending gets no stub here, so every subclass must still implement it.
     */
    public MediaControlStatusAdapter() {
        super();
    }

    @Override
    public void onCriticalError(String error) {
        // noop
    }

    @Override
    public void onNetworkConfigurationChanged() {
        // noop
    }

    @Override
    public void onRunStateChanged(MediaControl.RunState state) {
        // noop
    }
}
