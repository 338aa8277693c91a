/*
 * Forwards MediaPlayer buffering progress, as a percentage, into the renderer's state and notifies
 * observers on every update.
 */
package com.pv.twonky.localrenderer.android;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;

class BufferingListener implements OnBufferingUpdateListener {
    
    final AndroidRenderer renderer;
    
    BufferingListener(AndroidRenderer renderer) {
        this.renderer = renderer;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        
        renderer.mutableState().setBufferPercent(percent);
        renderer.stateChanged();
    }
}
