/*
 * Continues the work started by processCurrentMediaItem once asynchronous preparation finishes. It
 * records the video size and duration, resets buffering, marks the renderer prepared, applies any
 * stored seek, and starts playback if play was requested meanwhile. It then reports the desired
 * status and refits the video surface.
 */
package com.pv.twonky.localrenderer.android;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.util.Log;

class PreparedListener implements OnPreparedListener {
    
    final AndroidRenderer renderer;
    
    PreparedListener(AndroidRenderer renderer) {
        this.renderer = renderer;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        
        renderer.mVideoWidth = mp.getVideoWidth();
        renderer.mVideoHeight = mp.getVideoHeight();
        
        renderer.mutableState().setBufferPercent(0);
        renderer.mutableState().setDuration(mp.getDuration());
        
        Log.d("LocalRenderer", "onPrepared()");
        renderer.mPrepared = true;
        
        // A failed stored seek is only logged; playback continues from the start.
        if (renderer.mDesiredPosition != 0) {
            try {
                renderer.mPlayer.seekTo(renderer.mDesiredPosition);
            } catch (Exception ex) {
                Log.d("LocalRenderer", "error seeking", ex);
            }
        }
        
        if (renderer.mDesiredStatus == RendererStatus.TRANSITIONING) {
            Log.d("LocalRenderer", "mPlayer.start()");
            renderer.mPlayer.start();
        }
        
        renderer.notifyChanged(renderer.mDesiredStatus, false);
        
        renderer.setVideoSize();
    }
}
