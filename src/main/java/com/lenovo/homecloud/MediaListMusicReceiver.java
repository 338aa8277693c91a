/*
 * Sends the intent's path extra to updatePlayBar on music metadata or play-state broadcasts and
 * ignores other actions. The extra is null when the intent carries no path.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaListMusicReceiver extends BroadcastReceiver {
  final MediaListForOtherDmsActivity activity;

  MediaListMusicReceiver(MediaListForOtherDmsActivity paramMediaListForOtherDmsActivity) {
    this.activity = paramMediaListForOtherDmsActivity;
  }

  public void onReceive(Context paramContext, Intent paramIntent) {
    String str1 = paramIntent.getAction();
    String str2 = paramIntent.getStringExtra("path");
    if (str1.equals("homecloud.music.metachanged"))
      this.activity.updatePlayBar(str2);
    else if (str1.equals("homecloud.music.playstatechanged"))
      this.activity.updatePlayBar(str2);
  }
}
