/*
 * Receives seek-completion events and ignores them, so finishing a seek changes no renderer state
 * and sends no notification.
 */
package com.pv.twonky.localrenderer.android;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnSeekCompleteListener;

class SeekCompleteListener implements OnSeekCompleteListener {
    
    final AndroidRenderer renderer;
    
    SeekCompleteListener(AndroidRenderer renderer) {
        this.renderer = renderer;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {}
}
