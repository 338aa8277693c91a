/*
 * Refreshes the music status of the activity's first page on either music metadata or play-state
 * broadcasts and ignores any other action. That first page must be a MediaShareView, or the cast
 * fails.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.homecloud.view.MediaShareView;

class MainMusicReceiver extends BroadcastReceiver {
  final MainActivity activity;

  MainMusicReceiver(MainActivity paramMainActivity) {
    this.activity = paramMainActivity;
  }

  public void onReceive(Context paramContext, Intent paramIntent) {
    String str = paramIntent.getAction();
    if (str.equals("homecloud.music.metachanged"))
      ((MediaShareView)this.activity.pages.get(0)).updateMusicStatus();
    else if (str.equals("homecloud.music.playstatechanged"))
      ((MediaShareView)this.activity.pages.get(0)).updateMusicStatus();
  }
}
