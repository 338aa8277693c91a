/*
 * Copies the player's new video dimensions into the renderer whenever they change, for example
 * once they become known, and refits the surface to the screen on the UI thread.
 */
package com.pv.twonky.localrenderer.android;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnVideoSizeChangedListener;

class VideoSizeListener implements OnVideoSizeChangedListener {
    
    final AndroidRenderer renderer;
    
    VideoSizeListener(AndroidRenderer renderer) {
        this.renderer = renderer;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        
        renderer.mVideoWidth = mp.getVideoWidth();
        renderer.mVideoHeight = mp.getVideoHeight();
        renderer.setVideoSize();
    }
}
