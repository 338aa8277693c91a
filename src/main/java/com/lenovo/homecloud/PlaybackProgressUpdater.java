/*
 * Runnable that, while the player is playing, shows the current position as text, scales it to a
 * 0–1000 seek bar value and, for renderer playback, sends the position to the renderer. It reposts
 * itself on the activity's handler every 100 ms, so once posted it keeps repeating.
 */
package com.lenovo.homecloud;

class PlaybackProgressUpdater implements Runnable {
    private final VideoPlayActivity videoActivity;

    PlaybackProgressUpdater(final VideoPlayActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    public void run() {
        try {
            if (videoActivity.mediaPlayer.isPlaying()) {
                long curMillis = videoActivity.mediaPlayer
                        .getCurrentPosition();

                videoActivity.processTimeView.setText(videoActivity
                        .formatTime(curMillis));
                // A player duration of 0 falls back to the item's stored duration; a non-zero one
                // is saved into the item.
                int totalDuration = videoActivity.mediaPlayer.getDuration();
                if (totalDuration == 0) {
                    totalDuration = (int) videoActivity.currentData.getDuration();
                } else {
                    videoActivity.currentData.setDuration(totalDuration);
                }

                // Guards the division. For example, 30 000 ms of 120 000 ms gives progress 250.
                if (totalDuration > 0)
                    videoActivity.progressSeekBar
                            .setProgress((int) (curMillis * 1000 / totalDuration));

                if ((videoActivity.fromRenderer)
                        && (videoActivity.renderer != null))
                    videoActivity.renderer.setPositionMillis(curMillis);
            }
            // An exception anywhere above skips this repost; the catch below reposts instead.
            videoActivity.handler.postDelayed(videoActivity.progressUpdater, 100);
        } catch (Exception e) {
            videoActivity.handler.postDelayed(videoActivity.progressUpdater, 100);
        }
    }
}
