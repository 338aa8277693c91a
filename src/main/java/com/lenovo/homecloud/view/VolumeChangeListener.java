/*
 * Applies the vertical volume bar's progress to the music stream and keeps the player's mute icon
 * and muted flag in step with it.
 */
package com.lenovo.homecloud.view;

import android.media.AudioManager;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.widget.VerticalSeekBar;

class VolumeChangeListener implements VerticalSeekBar.OnSeekBarChangeListener {

    final MusicPlayerView player;

    VolumeChangeListener(MusicPlayerView player) {
        this.player = player;
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress,
            boolean fromUser) {
        // Runs on every change, whether from the user or from code, since fromUser is ignored, and
        // each write plays the feedback sound.
        player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                progress, AudioManager.FLAG_PLAY_SOUND);
        // The flag and icon change only at transitions: 3→0 mutes, 0→0 changes nothing, and 0→2
        // unmutes.
        if (!player.muted) {
            if (progress == 0) {
                player.muted = true;
                player.voiceButton
                        .setImageResource(R.drawable.player_voice_mute_btn);
            }
        } else {
            if (progress > 0) {
                player.muted = false;
                player.voiceButton
                        .setImageResource(R.drawable.player_voice_btn);
            }
        }

    }
}
