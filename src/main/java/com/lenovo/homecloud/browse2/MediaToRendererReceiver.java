/*
 * Applies status, position and preparation broadcasts from the player activities to an
 * AndroidRenderer. Each broadcast is acted on only when its media type extra equals the renderer's
 * current media type.
 */
package com.lenovo.homecloud.browse2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pv.twonky.mediacontrol.RendererStatus;

class MediaToRendererReceiver extends BroadcastReceiver {

	final AndroidRenderer renderer;

	MediaToRendererReceiver(AndroidRenderer pvRenderer) {
		this.renderer = pvRenderer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AndroidRendener", "media to renderer action =" + intent.getAction());
		String action = intent.getAction();
		String mediaType = intent.getStringExtra("action_intent_renderer_media_type");
		// After a STOPPED reset the renderer's mediaType is null, so every broadcast is ignored
		// until a new player is launched.
		if (renderer.mediaType != null && renderer.mediaType.toString().equals(mediaType)) {
			if (action.equals("action_media_to_renderer_paused_playback")) {
				renderer.setStatus(RendererStatus.PAUSED_PLAYBACK, false);
			} else if (action.equals("action_media_to_renderer_playing")) {
				renderer.setStatus(RendererStatus.PLAYING, false);
			} else if (action.equals("action_media_to_renderer_stoped")) {
				renderer.setStatus(RendererStatus.STOPPED, false);
			} else if (action.equals("action_media_to_renderer_seek_millis")) {
				// Only the position is stored; no state change is published.
				long duration = intent.getLongExtra("action_intent_renderer_seek_millis", 0);
				renderer.setPositionMillis(duration);
			} else if (action.equals("action_media_to_renderer_transitioning")) {
				// Missing extras read as 0. Any nonzero seekable value counts as true, and it must
				// be set before onPrepared so the recomputed actions reflect it.
				long duration = intent.getLongExtra("action_intent_renderer_duration", 0);
				long seekable = intent.getLongExtra("action_intent_renderer_seekable", 0);
				if (seekable == 0) {
					renderer.seekable = false;
				} else {
					renderer.seekable = true;
				}
				renderer.onPrepared(duration);
			}
		} else {
			Log.d("AndroidRendener", "mBroadcastReceiver mediaType =" + mediaType);
		}
	}
}
