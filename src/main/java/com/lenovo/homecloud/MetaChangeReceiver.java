/*
 * Broadcast receiver that passes the intent's path extra to setNowPlaying for both the metachanged
 * and playstatechanged actions and ignores other actions. The path is null when the extra is
 * absent.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MetaChangeReceiver extends BroadcastReceiver {
    final MusicTabActivity activity;

    MetaChangeReceiver(MusicTabActivity activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String path = intent.getStringExtra("path");
        if (action.equals("homecloud.music.metachanged")) {
            this.activity.setNowPlaying(path);
        } else if (action.equals("homecloud.music.playstatechanged")) {
            this.activity.setNowPlaying(path);
        }
    }
}
