/*
 * Refreshes the play screen on service broadcasts. A track change reloads the playback state. Both
 * a track change and a play-state change update the play button and schedule a progress update
 * after 1 ms. Other actions are ignored.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MetaChangedReceiver extends BroadcastReceiver {
	final MusicPlayActivity activity;

    MetaChangedReceiver(MusicPlayActivity activity) {
        this.activity = activity;
    }	

    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        if(s.equals("homecloud.music.metachanged")) {
        	activity.refreshPlaybackState();
        	activity.updatePlayButton();
            activity.scheduleProgressUpdate(1L);
        } else if(s.equals("homecloud.music.playstatechanged")) {
        	activity.updatePlayButton();
            activity.scheduleProgressUpdate(1L);
        }
    }
}
