/*
 * Applies audio commands from a remote renderer control to the playback service, keyed by the
 * broadcast action. Broadcasts carry a media type extra; anything that is not audio, or that
 * arrives before the service has a player, is ignored.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererStatus;

 class RemoteCommandReceiver extends BroadcastReceiver {

    final MusicPlaybackService service;

    RemoteCommandReceiver(MusicPlaybackService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        if(service.player == null) return;
        String mediaType = intent.getStringExtra("action_intent_renderer_media_type");
        if(MediaType.AUDIO.toString().equals(mediaType)) {
            String remoteAction = intent.getAction();
            String remoteCommand = intent.getStringExtra("command");
            // PLAYING and PAUSED_PLAYBACK act as a toggle: while playing, it pauses and
            // clears resumeOnFocus; otherwise it plays.
            if(!remoteAction.equals(RendererStatus.PAUSED_PLAYBACK.toString()) && !remoteAction.equals(RendererStatus.PLAYING.toString())) {
                // STOPPED only pauses, so the current track stays loaded; NO_MEDIA_PRESENT and
                // unknown actions do nothing.
                if(remoteAction.equals(RendererStatus.STOPPED.toString())) {
                    service.pause();
                } else if(!remoteAction.equals(RendererStatus.NO_MEDIA_PRESENT.toString())) {
                    if(remoteAction.equals("action_renderer_seek_millis")) {
                        // A seek without the millisecond extra falls back to position 0.
                        long intExtra = intent.getLongExtra("action_intent_renderer_seek_millis", 0);
                        service.seekTo(intExtra);
                    } else if(remoteAction.equals("action_renderer_volume_change")) {
                        // The music stream's volume index from AudioManager is passed unchanged to
                        // the player's volume setter.
                        service.player.setVolume(service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                }
            } else if(service.isPlaying()) {
                service.pause();
                service.resumeOnFocus = false;
            } else {
                service.play();
            }
        }
    }
}
