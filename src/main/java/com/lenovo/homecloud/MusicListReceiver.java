/*
 * Marks the now-playing entry of the music list whenever the service reports a track or play-state
 * change. It passes the broadcast's path extra, which may be null, to setNowPlaying.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MusicListReceiver extends BroadcastReceiver {
    final MusicListActivity activity;

    MusicListReceiver(MusicListActivity musicListActivity) {
        super();
        activity = musicListActivity;
    }

    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        String s1 = intent.getStringExtra("path");
        if (s.equals("homecloud.music.metachanged"))
            activity.setNowPlaying(s1);
        else
        if (s.equals("homecloud.music.playstatechanged"))
            activity.setNowPlaying(s1);
    }
}
