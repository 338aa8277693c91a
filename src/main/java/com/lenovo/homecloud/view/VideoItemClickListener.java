/*
 * Opens the player for a tapped video, or explains with a toast why it cannot. A playable item
 * starts VideoPlayActivity with the whole items list as parcelables and the tapped index. Source
 * type, a null URL and the "no_supported_objects" marker each show their own message.
 */
package com.lenovo.homecloud.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.VideoPlayActivity;
import com.lenovo.homecloud.content.MediaDataM;

class VideoItemClickListener implements AdapterView.OnItemClickListener {

    final VideoAllView videoAlbum;

    VideoItemClickListener(VideoAllView videoAlbum) {
        this.videoAlbum = videoAlbum;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Items with source type 1, a null URL, or the URL "no_supported_objects" (any
        // case) only get a toast. The null check must come before equalsIgnoreCase, which would
        // throw on null.
        if (videoAlbum.items.get(position).getSourceType() == 1) {
            Toast.makeText(videoAlbum.getContext().getApplicationContext(), R.string.internet_video_player_no_support, Toast.LENGTH_SHORT).show();
        } else if (videoAlbum.items.get(position).getUrl() == null){
        	Toast.makeText(videoAlbum.getContext().getApplicationContext(), R.string.media_url_null, Toast.LENGTH_SHORT).show();
        }else if(videoAlbum.items.get(position).getUrl().equalsIgnoreCase("no_supported_objects")){
        	Toast.makeText(videoAlbum.getContext().getApplicationContext(), R.string.play_to_no_supported_objects, Toast.LENGTH_SHORT).show();
        } else {
          Intent intent = new Intent(videoAlbum.getContext(), VideoPlayActivity.class);
          // The index points into the list passed as "media_play_list" on the next line.
          intent.putExtra("media_play_position", position);
          intent.putParcelableArrayListExtra("media_play_list", videoAlbum.items);
          videoAlbum.getContext().startActivity(intent);
          // The log line sits in a try, so a failure while building it cannot disturb playback,
          // which has already been started.
          try {
              FileLog.error("VideoAllPage", "video " + videoAlbum.items.get(position).getTitle() + " url:" +
                      videoAlbum.items.get(position).getUrl());
          } catch (Exception e) {

          }
        }

    }

}
