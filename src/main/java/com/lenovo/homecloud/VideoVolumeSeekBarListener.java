/*
 * Applies user moves of the volume bar directly to the music stream volume, and keeps the
 * activity's muted flag and voice button icon in line with it.
 */
package com.lenovo.homecloud;

import android.media.AudioManager;
import android.widget.SeekBar;

class VideoVolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final VideoPlayActivity videoActivity;

    VideoVolumeSeekBarListener(final VideoPlayActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // setProgress calls from code pass fromUser false and change nothing here.
        if (fromUser) {
            videoActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                    AudioManager.FLAG_PLAY_SOUND);
            // The icon changes only on a crossing: reaching 0 while unmuted mutes, and rising
            // above 0 while muted unmutes.
            if (!videoActivity.muted) {
                if (progress == 0) {
                    videoActivity.muted = true;
                    videoActivity.voiceButton
                            .setImageResource(R.drawable.player_voice_mute_btn);
                }
            } else if (progress > 0) {
                videoActivity.muted = false;
                videoActivity.voiceButton
                        .setImageResource(R.drawable.player_voice_btn);
            }
        }
    }

    /**
     * Drag start and end need no handling.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
