package com.pv.twonky.localrenderer.android;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;

import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.util.Log;

class ErrorListener implements OnErrorListener {
    
    final AndroidRenderer renderer;
    
    ErrorListener(AndroidRenderer renderer) {
        this.renderer = renderer;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        
        // Also called directly by the renderer with what=0 and extra=0 when setting a source or
        // seeking throws.
        Log.e("LocalRenderer", "onError() what=" + what + ", extra=" + extra);
        
        // reset the player and report a stopped state with error
        renderer.mDesiredStatus = RendererStatus.STOPPED;
        renderer.mDesiredPosition = 0;
        
        renderer.mPrepared = false;
        if (renderer.mPlayer != null) {
            renderer.mPlayer.reset();
        }
        renderer.notifyChanged(RendererStatus.STOPPED, true);
        
        // Returning true keeps MediaPlayer from also invoking the OnCompletionListener after this.
        return true;
    }
}
