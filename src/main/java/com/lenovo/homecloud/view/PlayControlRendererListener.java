/*
 * Forwards renderer playback events to PlayControl's handler as messages carrying the renderer
 * context: playing as what 0, paused as what 1, stopped as what 2. Sending through the handler
 * lets the handler's thread apply each change to the control.
 */
package com.lenovo.homecloud.view;

import android.os.Message;
import android.util.Log;

import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatusAdapter;

class PlayControlRendererListener extends RendererStatusAdapter {
    private Message message;
    final PlayControl control;

    PlayControlRendererListener(PlayControl playControl) {
        message = null;

        control = playControl;
    }

    @Override
    public void onRendererPausedPlayback(RendererContext rendercontext) {
        Log.d("PlayControl", "onRendererPausedPlayback");
        // obtainMessage takes a Message from the shared pool; the field holds only the latest one
        // sent.
        message = control.handler.obtainMessage(1, rendercontext);
        control.handler.sendMessage(message);
    }

    @Override
    public void onRendererPlaying(RendererContext rendercontext) {
        Log.d("PlayControl", "onRendererPlaying");
        message = control.handler.obtainMessage(0, rendercontext);
        control.handler.sendMessage(message);
    }

    @Override
    public void onRendererStopped(RendererContext rendercontext) {
        Log.d("PlayControl", "onRendererStopped");
        message = control.handler.obtainMessage(2, rendercontext);
        control.handler.sendMessage(message);
    }
}
