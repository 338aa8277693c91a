/*
 * Seek bar listener that seeks the player when the user drags. When playback comes from a
 * renderer, it also sends the new position to that renderer.
 */
package com.lenovo.homecloud;

import android.widget.SeekBar;

/**
 * The change listener for seek bar.
 */
class VideoSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    final VideoPlayActivity activity;

    VideoSeekBarListener(VideoPlayActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes cause a seek, so progress updates set by code don't feed back into
        // seeking.
        if (activity.mediaPlayer != null && fromUser) {
            // Progress is taken as parts per thousand of the duration. For example, duration
            // 120000 ms at progress 250 gives 30000 ms. The multiply happens before the divide, in
            // long arithmetic.
            long seekTime = activity.currentData.getDuration() * progress / 1000L;
            activity.mediaPlayer.seekTo((int) seekTime);
            // Notify renderer
            if (activity.fromRenderer) {
                activity.notifyToRenderer("action_media_to_renderer_seek_millis", new long[] { seekTime });
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
