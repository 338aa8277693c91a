/*
 * Turns message 4, whose arg1 is an audio focus change code, into playback actions on the video
 * activity. A transient loss pauses playback and marks pendingStart when the player is prepared. A
 * gain restarts playback muted only when isPrepared is false and a start is pending. A full loss
 * closes the activity, ducking is ignored, and other message codes do nothing.
 */
package com.lenovo.homecloud;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

class AudioFocusHandler extends Handler {
    final VideoPlayActivity videoActivity;
    /**
     * Volume applied to both player channels on a focus-gain restart; it starts at full and is set
     * to 0 there.
     */
    float volume = (float) 1.0;

    AudioFocusHandler(final VideoPlayActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
                switch (msg.arg1) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        FileLog.verbose(
                                "VideoPlayActivity",
                                "AudioFocus: received AUDIOFOCUS_GAIN");
                        // Any other gain, for example with nothing pending, changes nothing.
                        if (!videoActivity.isPrepared()
                                && videoActivity.pendingStart) {
                            videoActivity.pendingStart = false;
                            // Both channels are zeroed before togglePlayback, so the restart
                            // begins silent.
                            volume = (float) 0.0;
                            videoActivity.mediaPlayer.setVolume(volume, volume);
                            videoActivity.togglePlayback(true, true);

                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        FileLog.verbose(
                                "VideoPlayActivity",
                                "AudioFocus: received AUDIOFOCUS_LOSS");
                        videoActivity.finish();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        FileLog.verbose(
                                "VideoPlayActivity",
                                "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                        // pendingStart is set only when prepared, but playback is paused in either
                        // case.
                        if (videoActivity.isPrepared()) {
                            videoActivity.pendingStart = true;
                        }
                        videoActivity.togglePlayback(false, true);
                        break;
                    // Ducking leaves playback and volume unchanged.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        break;
                    default:
                        FileLog.error("VideoPlayActivity",
                                "Unknown audio focus change code");
                }
                break;
        }
    }
}
