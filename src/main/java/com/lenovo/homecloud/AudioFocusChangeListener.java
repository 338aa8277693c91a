/*
 * Forwards each audio focus change to the activity's uiHandler as message 4 with the change code
 * in arg1, so AudioFocusHandler handles it on the handler's thread.
 */
package com.lenovo.homecloud;

import android.media.AudioManager;

class AudioFocusChangeListener implements
        AudioManager.OnAudioFocusChangeListener {
    private final VideoPlayActivity videoActivity;

    AudioFocusChangeListener(final VideoPlayActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    public void onAudioFocusChange(int focusChange) {
        videoActivity.uiHandler.obtainMessage(4,
                focusChange, 0).sendToTarget();
    }
}
