/*
 * Applies renderer broadcasts to the video activity, but only while it has a player and was opened
 * for a renderer. The action string picks the effect. Pause or play toggles playback with the
 * second flag false, and stopped or no-media closes the activity. A seek moves the player and
 * updates its time displays, a volume change refreshes the volume bar, and a reset resets the
 * player.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.pv.twonky.mediacontrol.RendererStatus;

class VideoRendererReceiver extends BroadcastReceiver {
    private final VideoPlayActivity videoActivity;

    VideoRendererReceiver(final VideoPlayActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((videoActivity.mediaPlayer != null) && (videoActivity.fromRenderer)) {
            String action = intent.getAction();
            Log.d("VideoPlayActivity",
                    "mBroadcastReceiver action =" + action);
            // Status actions are matched against the enum constants' toString values.
            if (action.equals(RendererStatus.PAUSED_PLAYBACK.toString())) {
                videoActivity.togglePlayback(false, false);
            } else if (action.equals(RendererStatus.PLAYING
                    .toString())) {
                videoActivity.togglePlayback(true, false);
            } else if (action.equals(RendererStatus.STOPPED
                    .toString())) {
                videoActivity.finish();
            } else if (action.equals(RendererStatus.NO_MEDIA_PRESENT
                    .toString())) {
                videoActivity.finish();
            } else if (action
                    .equals("action_renderer_seek_millis")) {
                int totalDuration = videoActivity.mediaPlayer.getDuration();
                // A zero duration skips the whole seek, including seekTo, because the progress is
                // divided by it.
                if (totalDuration != 0) {
                    // A missing extra reads as 0 ms, which seeks to the start.
                    long curMillis = intent
                            .getLongExtra(
                                    "action_intent_renderer_seek_millis",
                                    0L);
                    // The long is cast to int because seekTo takes int milliseconds.
                    videoActivity.mediaPlayer.seekTo((int) curMillis);
                    // Scaled to 0–1000 against the player's duration, like
                    // PlaybackProgressUpdater. For example, 45 000 of 90 000 ms gives 500.
                    videoActivity.progressSeekBar.setProgress((int) (curMillis
                            * 1000 / totalDuration));
                    videoActivity.processTimeView
                            .setText(videoActivity.formatTime(curMillis));
                }
            } else if (action
                    .equals("action_renderer_volume_change")) {
                // The volume is re-read from the music stream, not the intent. Because setProgress
                // passes fromUser false, VideoVolumeSeekBarListener does not write it back.
                videoActivity.voiceSeekBar
                        .setProgress(videoActivity.audioManager
                                .getStreamVolume(AudioManager.STREAM_MUSIC));
            } else if (action
                    .equals("action_renderer_player_reset")) {
                // Resets only the player; the seek bar and time text keep their values.
                videoActivity.mediaPlayer.reset();
            }
        }
    }
}
