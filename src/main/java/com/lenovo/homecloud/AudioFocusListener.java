/*
 * Forwards each audio focus change to the playback service's handler as message 4, with the change
 * code in arg1, so it is handled on that handler's thread.
 */
package com.lenovo.homecloud;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final MusicPlaybackService service;
    
    AudioFocusListener (MusicPlaybackService servcie) {
    	this.service = servcie;
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
    	service.handler.obtainMessage(4, focusChange, 0).sendToTarget();
    }
    
}
