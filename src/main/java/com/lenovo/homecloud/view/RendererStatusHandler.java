/*
 * Applies renderer status messages to the shared renderer list. Each message carries a
 * RendererContext in obj and a code in what. The handler finds the matching entry by the
 * bookmark's string form, sets that entry's status and redraws the list.
 */
package com.lenovo.homecloud.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.homecloud.content.MediaRendererState;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatus;

class RendererStatusHandler extends Handler {
    final PlayControl playControl;

    RendererStatusHandler(PlayControl playControl) {
        this.playControl = playControl;
    }

    public void handleMessage(Message msg) {
        Log.d("PlayControl", "RendererStatus =" + msg.what);
        // A context without a bookmark cannot be matched to a list entry, so the message is
        // dropped.
        if (((RendererContext) msg.obj).getBookmark() == null) {
            Log.e("PlayControl", "getBookmark() is null");
            return;
        }
        int order = this.playControl.findRenderer(((RendererContext) msg.obj).getBookmark().toString());
        Log.d("PlayControl", "RendererStatus order" + order);
        // Only a non-negative order is used as a list index; any other value from findRenderer
        // means the message is ignored.
        if (order >= 0) {
            switch (msg.what) {
                // PLAY
                case 0:
                    ((MediaRendererState) PlayControl.renderers.get(order)).setStatus(RendererStatus.PLAYING);
                    this.playControl.rendererListAdapter.notifyDataSetChanged();
                    return;
                case 1:
                    // PAUSE
                    ((MediaRendererState) PlayControl.renderers.get(order)).setStatus(RendererStatus.PAUSED_PLAYBACK);
                    this.playControl.rendererListAdapter.notifyDataSetChanged();
                    return;
                // STOP
                case 2:
                    ((MediaRendererState) PlayControl.renderers.get(order)).setStatus(RendererStatus.STOPPED);
                    this.playControl.rendererListAdapter.notifyDataSetChanged();
                    return;
                // Codes other than 0, 1 and 2 leave the status unchanged, and the list is not
                // redrawn.
                default:
                    return;
            }
        }
    }
}
