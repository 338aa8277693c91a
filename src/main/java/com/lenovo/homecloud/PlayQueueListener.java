/*
 * Forwards queue start and stop events from the renderer to the detail screen's statusHandler; the
 * other queue callbacks only log.
 */
package com.lenovo.homecloud;

import android.os.Message;
import android.util.Log;

import com.pv.twonky.mediacontrol.QueueStatusListener;
import com.pv.twonky.mediacontrol.RendererContext;

class PlayQueueListener implements QueueStatusListener {
    private static final String TAG = "PlayControlDetailActivity";
    private Message message;
    final PlayControlDetailActivity activity;

    PlayQueueListener(PlayControlDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueueCleared(RendererContext arg0) {
        Log.d(TAG, "onQueueCleared..");

    }

    @Override
    public void onQueueItemAdded(RendererContext arg0, int arg1, int arg2) {
        Log.d(TAG, "onQueueItemAdded..");
    }

    @Override
    public void onQueueItemMoved(RendererContext arg0, int arg1, int arg2) {
        Log.d(TAG, "onQueueItemMoved..");
    }

    @Override
    public void onQueueItemRemoved(RendererContext arg0, int arg1, int arg2) {
        Log.d(TAG, "onQueueItemRemoved.");
    }

    @Override
    public void onQueueOutOfSync(RendererContext arg0, int arg1) {
        Log.d(TAG, "onQueueOutOfSync..");
    }

    @Override
    public void onQueuePlaying(RendererContext arg0, int arg1, int arg2) {
        // playStarted becomes false when the queue plays and true when it stops, and it is set
        // before each message is posted.
        activity.playStarted = false;
        // Codes 9 (queue playing) and 10 (queue stopped) pass PlayControlHandler's status filter
        // every time, so each one refreshes the screen; 10 also disables the controls.
        message = activity.statusHandler.obtainMessage(9);
        activity.statusHandler.sendMessage(message);
        Log.d(TAG, "onQueuePlaying..");

    }

    @Override
    public void onQueueShuffled(RendererContext arg0, int arg1) {
        Log.d(TAG, "onQueueShuffled..");
    }

    @Override
    public void onQueueStopped(RendererContext arg0) {
        activity.playStarted = true;
        message = activity.statusHandler.obtainMessage(10);
        activity.statusHandler.sendMessage(message);
        Log.d(TAG, "onQueueStopped.");

    }

    @Override
    public void onQueueThirdPartyStop(RendererContext arg0, int arg1, int arg2) {
        Log.d(TAG, "onQueueThirdPartyStop..");
    }

}
