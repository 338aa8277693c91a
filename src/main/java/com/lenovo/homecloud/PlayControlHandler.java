/*
 * Applies playback state changes for the detail screen on the handler's thread, filtering out
 * repeats of the same renderer status.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererState;
import com.pv.twonky.metadata.MediaItemMetadata;

class PlayControlHandler extends Handler {
    private static final String TAG = "PlayControlDetailActivity";
    final PlayControlDetailActivity activity;

    PlayControlHandler(PlayControlDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        Log.d(TAG, "msg.what = " + msg.what);
        RendererState state = activity.rendererContext.getState();
        // Work runs only when the renderer status changed since the last message or the code is 8,
        // 9 or 10, which always pass; for example, a second stopped message (code 2) in a row is
        // dropped.
        if (activity.lastStatus != state.status || msg.what == 8
                || msg.what == 9 || msg.what == 10) {
            activity.lastStatus = state.status;
            // A pending skip, 1 for previous and 2 for next, is carried out once and reset to 0
            // before the screen refreshes.
            if (activity.pendingSkip == 1) {
                activity.rendererContext.skipPrevious();
            } else if (activity.pendingSkip == 2) {
                activity.rendererContext.skipNext();
            }
            activity.pendingSkip = 0;
            activity.refreshPlayback();
            switch (msg.what) {
                case 6:
                    activity.imageStatusText.setVisibility(View.GONE);// 隐藏
                    activity.mediaStatusText.setVisibility(View.GONE);
                    activity.mediaStatusText.setText("");
                    activity.imageStatusText.setText("");
                    break;

                case 10:// 重置界面
                    // After the queue stops (code 10), the controls are disabled for the media
                    // type of queue item 0.
                    activity.setControlsEnabled(MediaType
                            .fromString(activity.rendererContext
                                    .extractQueueItemMetadata(
                                            MediaItemMetadata.MEDIA_TYPE, 0)),
                            false);
                    break;

            }
            super.handleMessage(msg);
        }
    }
}
