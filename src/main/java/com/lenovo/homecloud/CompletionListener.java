/*
 * Reacts to a finished track by telling renderers that playback stopped, holding the service wake
 * lock for up to 30 seconds, and posting messages 1 and then 2 to the handler the player was
 * given.
 */
package com.lenovo.homecloud;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final MultiPlayer multiPlayer;	
	CompletionListener(MultiPlayer multiPlayer) {
    	this.multiPlayer = multiPlayer;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		Log.e("MusicPlaybackService", "onCompletion");
		// A track ending at position 0 whose getMimeType() equals one of these MIME strings shows
		// an unsupported-format toast with its getAlbum() value.
		if(mp.getCurrentPosition() == 0 &&
		      ("audio/midi".equals(this.multiPlayer.service.tracks[this.multiPlayer.service.trackIndex].getMimeType()) ||
		       "audio/x-midi".equals(this.multiPlayer.service.tracks[this.multiPlayer.service.trackIndex].getMimeType()) ||
		       "audio/x-ms-wma".equals(this.multiPlayer.service.tracks[this.multiPlayer.service.trackIndex].getMimeType()))) {
		    	Toast.makeText(this.multiPlayer.service.getApplicationContext(), new StringBuilder(
						String.valueOf(this.multiPlayer.service.getString(R.string.format_not_support))).append(":")
						.append(this.multiPlayer.service.tracks[this.multiPlayer.service.trackIndex].getAlbum()).toString(),
								Toast.LENGTH_SHORT).show();
		}      
    	// The stop broadcast goes out with an empty long array before any track change is queued.
    	this.multiPlayer.service.broadcastRendererState("action_media_to_renderer_stoped", new long[0]);
        // The wake lock is taken before the two messages are sent. Message 2 is queued behind
        // message 1 on the same handler, so it is handled after the track change, and the
        // 30-second timeout bounds the hold if it never runs.
        this.multiPlayer.service.wakeLock.acquire(30000L);
        this.multiPlayer.handler.sendEmptyMessage(1);
        this.multiPlayer.handler.sendEmptyMessage(2);
	}
 
}
