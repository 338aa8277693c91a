/*
 * Reacts to renderer status broadcasts while the picture player is open. Stopped and no-media
 * states close the activity, and playing and paused are ignored. A URL change calls
 * refreshFromIntent and then reloads the current picture into the slideshow view using
 * pageCallback.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.homecloud.content.MediaDataM;
import com.pv.twonky.mediacontrol.RendererStatus;

class PictureRendererReceiver extends BroadcastReceiver {

    final PicturePlayActivity activity;

    PictureRendererReceiver(final PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("PicturePlayActivity", "mBroadcastReceiver action =" + action);
        if (action.equals(RendererStatus.PAUSED_PLAYBACK.toString())
                || action.equals(RendererStatus.PLAYING.toString())) {
            return;
        }
        if (action.equals(RendererStatus.STOPPED.toString())) {
            this.activity.finish();
        } else {
            if (action.equals(RendererStatus.NO_MEDIA_PRESENT.toString())) {
                this.activity.finish();
            } else {
                // The first test is always true once the second holds, so only the URL-change
                // action reaches the reload; the reset action and any other action do nothing.
                if (!"action_renderer_player_reset".equals(action) && "action_renderer_url_change".equals(action)) {
                    // The refresh runs before the load, which reads mediaList and currentIndex.
                    this.activity.refreshFromIntent();
                    this.activity.imageFetcher.loadImage(((MediaDataM) this.activity.mediaList
                            .get(this.activity.currentIndex)).getUrl(),
                             this.activity.autoDisplayButton, this.activity.pageCallback);
                }
            }
        }
    }
}
