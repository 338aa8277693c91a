/*
 * Turns renderer status callbacks into work for the playback detail screen. Playback state changes
 * are posted to the activity's statusHandler as numbered messages, a lost renderer shows a long
 * toast, and volume changes move the volume seek bar. Callbacks not written here fall back to the
 * adapter base class, and several of those written here only log.
 */
package com.lenovo.homecloud;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatusAdapter;

class PlayControlDetailRendererListener extends RendererStatusAdapter {
    private static final String TAG = "PlayControlDetailActivity";
    /**
     * Holds the last message obtained; each callback takes a fresh one from the handler before
     * sending it.
     */
    private Message message;
    final PlayControlDetailActivity activity;

    PlayControlDetailRendererListener(PlayControlDetailActivity activity) {
        this.activity = activity;
    }

    public void onRendererAvailableActionsChanged(RendererContext rendererContext) {
        Log.d(TAG, "onRendererAvailableActionsChanged..");
    }

    public void onRendererDetected(RendererContext rendererContext, Bookmark bookmark) {
        Log.d(TAG, "onRendererDetected..");
    }

    /**
     * The toast only informs the user, and no playback state is changed here.
     */
    public void onRendererLost(RendererContext rendererContext, Bookmark bookmark) {
        Toast.makeText(activity.appContext,
                activity.getString(R.string.play_to_detail_control_server_lost),
                Toast.LENGTH_LONG).show();
    }

    public void onRendererMetadataChanged(RendererContext rendererContext) {
        Log.d(TAG, "onRendererMetadataChanged..");
    }

    public void onRendererMuteChanged(RendererContext rendererContext) {
        Log.d(TAG, "onRendererMuteChanged..");
    }

    /**
     * Codes sent to PlayControlHandler are 6 for no media, 5 for paused, 3 for playing and 2 for
     * stopped; the handler acts on these only when the renderer status differs from the last one
     * it saw.
     */
    public void onRendererNoMediaPresent(RendererContext rendererContext) {
        message = activity.statusHandler.obtainMessage(6);
        activity.statusHandler.sendMessage(message);
    }

    public void onRendererPausedPlayback(RendererContext rendererContext) {
        Log.d(TAG, "onRendererPausedPlayback..");
        message = activity.statusHandler.obtainMessage(5);
        activity.statusHandler.sendMessage(message);
    }

    public void onRendererPlaying(RendererContext rendererContext) {
        message = activity.statusHandler.obtainMessage(3);
        activity.statusHandler.sendMessage(message);
        Log.d(TAG, "onRendererPlaying..");
    }

    public void onRendererStatusChanged(RendererContext rendererContext) {
        Log.d(TAG, "onRendererStatusChanged..");
    }

    public void onRendererStopped(RendererContext rendererContext) {
        message = activity.statusHandler.obtainMessage(2);
        activity.statusHandler.sendMessage(message);
        Log.d(TAG, "onRendererStopped..");
    }

    public void onRendererTransitioning(RendererContext rendererContext) {
        Log.d(TAG, "onRendererTransitioning..");
    }

    @Override
    public void onRendererVolumeChanged(RendererContext rendererContext) {
        // The volume goes straight to the seek bar, not through the handler. setProgress only
        // updates RendererVolumeSeekBarListener's stored value, because the renderer is written only when
        // a drag stops, so this does not send the volume back.
        activity.volumeSeekBar.setProgress(rendererContext.getVolumePercent());
    }
}
