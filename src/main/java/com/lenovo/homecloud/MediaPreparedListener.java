package com.lenovo.homecloud;

import android.media.MediaPlayer;

import com.lenovo.homecloud.content.MediaDataM;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    final MultiPlayer playerController;

    MediaPreparedListener(MultiPlayer player){
        playerController = player;
    }

    /**
     * Runs once the player has prepared. It marks the player as prepared, reports the current
     * track's listed duration and the player's duration, then starts playback and announces the
     * metadata change.
     */
    public void onPrepared(MediaPlayer mp) {
        playerController.prepared = true;
        try {
            // values[0] holds the track's listed duration. It is 0 when there is no queue, the index
            // is past its end, or the entry is null. values[1] holds the player's duration.
            long[] values = new long[2];
            long temp = 0;
            if ((playerController.service.tracks != null)
                    && (playerController.service.trackIndex < playerController.service.tracks.length)){
                MediaDataM mediaFile = playerController.service.tracks[playerController.service.trackIndex];
                if (mediaFile != null) {
                    temp = (mediaFile).getDuration();
                }
            }
            values[0] = temp;
            values[1] = mp.getDuration();
            playerController.service.broadcastRendererState("action_media_to_renderer_transitioning", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerController.service.play();
        playerController.service.broadcastChange("homecloud.music.metachanged");
    }
}
