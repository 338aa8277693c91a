package com.lenovo.homecloud;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.content.MediaDataM;
import com.pv.twonky.mediacontrol.ObjectType;

import java.util.ArrayList;

class MediaListItemClickListener implements AdapterView.OnItemClickListener {
  final MediaListForOtherDmsActivity activity;

  MediaListItemClickListener(MediaListForOtherDmsActivity paramMediaListForOtherDmsActivity) {
    this.activity = paramMediaListForOtherDmsActivity;
  }

  /**
   * objectType holds the object type string set in loadMediaItems, and it decides the action.
   * Audio is enqueued as a one-item list starting at 0. Video and images open a player on a
   * one-item list at position 0. Any other type goes to the loader's openIndex at the same
   * position.
   */
  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
    String str = ((MediaDataM)this.activity.items.get(paramInt)).getObjectType();
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(this.activity.items.get(paramInt));
    switch (ObjectType.fromString(str)) {
    case AUDIO: {
      MediaDataM[] arrayOfMediaDataM = new MediaDataM[localArrayList.size()];
      MusicUtils.enqueueAll(this.activity.context, (MediaDataM[])localArrayList.toArray(arrayOfMediaDataM), 0);
      return;
    }
    case VIDEO: {
      Intent localIntent2 = new Intent(this.activity.context, VideoPlayActivity.class);
      localIntent2.putExtra("media_play_position", 0);
      localIntent2.putParcelableArrayListExtra("media_play_list", localArrayList);
      this.activity.startActivity(localIntent2);
      return;
    }
    case IMAGE: {
      Intent localIntent1 = new Intent(this.activity.context, PicturePlayActivity.class);
      localIntent1.putExtra("media_play_position", 0);
      localIntent1.putParcelableArrayListExtra("media_play_list", localArrayList);
      this.activity.startActivity(localIntent1);
      return;
    }
    default:
      this.activity.loader.openIndex(paramInt, null);
      return;
    }
  }
}
