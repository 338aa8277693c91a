/*
 * Consumes every MediaPlayer info event by returning true, without acting on any of them.
 */
package com.pv.twonky.localrenderer.android;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnInfoListener;

class InfoListener implements OnInfoListener {
    
    final AndroidRenderer renderer;
    
    InfoListener(AndroidRenderer renderer) {
        this.renderer = renderer;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return true;
    }
}
