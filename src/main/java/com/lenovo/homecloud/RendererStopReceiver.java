/*
 * Closes the play screen when a remote renderer reports that audio playback stopped. The media
 * type extra must name audio and the action must be the STOPPED status. Any other status, such as
 * paused or playing, leaves the screen open.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererStatus;

class RendererStopReceiver extends BroadcastReceiver {

	final MusicPlayActivity activity;
    RendererStopReceiver (MusicPlayActivity activity) {
    	this.activity = activity;
    }
	@Override
	public void onReceive(Context context, Intent intent) {
        String remoteAction = intent.getAction();
        String mediaType = intent.getStringExtra("action_intent_renderer_media_type");
        if (MediaType.AUDIO.toString().equals(mediaType)) {// Only audio is handled here
            if (remoteAction.equals(RendererStatus.STOPPED.toString())) {// If stop, stop
            	this.activity.finish();
            }
        }
	}

}
