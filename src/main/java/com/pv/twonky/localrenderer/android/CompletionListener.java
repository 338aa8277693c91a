/*
 * When playback reaches the end, it sets STOPPED as both the desired and the reported status,
 * without the error flag, so a newly loaded item is also left stopped.
 */
package com.pv.twonky.localrenderer.android;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.util.Log;

class CompletionListener implements OnCompletionListener {
    
    final AndroidRenderer renderer;
    
    CompletionListener(AndroidRenderer renderer) {
        this.renderer = renderer;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        Log.d("LocalRenderer", "onCompletion()");
        renderer.mDesiredStatus = RendererStatus.STOPPED;
        renderer.notifyChanged(renderer.mDesiredStatus, false);
    }
}
