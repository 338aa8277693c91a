/*
 * Runs the play screen's UI work by message code. Code 3 loads the cover from the URL in obj into
 * the first page, which must be a MusicPlayerView. Code 1 refreshes progress and passes the delay
 * that updateProgress returns to scheduleProgressUpdate. Code 2 finishes the activity.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;

import com.lenovo.homecloud.view.MusicPlayerView;

class MusicPlayHandler extends Handler {
	final MusicPlayActivity activity;

	MusicPlayHandler(MusicPlayActivity musicplayactivity) {
		super();		
		activity = musicplayactivity;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 3: // '\003'
			String artUrl = (String)message.obj;
			((MusicPlayerView)this.activity.pages.get(0)).loadCover(artUrl);
			break;
		case 1: // '\001'
			long l = this.activity.updateProgress();
			this.activity.scheduleProgressUpdate(l);
			break;
		// QUIT: the service could not be bound.
		case 2: // '\002'
			this.activity.finish();
			break;
		}
	}
}
