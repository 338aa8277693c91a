/*
 * Handles taps on MusicAllPage song rows. Unless the song's source type is 1, the whole loaded
 * list is enqueued through MusicUtils.enqueueAll, starting at the tapped position.
 */
package com.lenovo.homecloud.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lenovo.homecloud.MusicUtils;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.MediaDataM;

import java.util.ArrayList;

class SongItemClickListener implements AdapterView.OnItemClickListener {

    final MusicAllPage page;

    SongItemClickListener(MusicAllPage context) {
        page = context;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Positions at or past the adapter's count are ignored.
        if (position < page.adapter.getCount()) {
            // Songs with source type 1 get a "not supported" toast instead of playing.
            if (((MediaDataM)page.items.get(position)).getSourceType() == 1) {
                Toast.makeText(page.getContext().getApplicationContext(), R.string.internet_music_player_no_support, Toast.LENGTH_SHORT).show();
                return;
            }
            // The raw items list is read as MediaDataM, so any element of another type makes
            // toArray throw ArrayStoreException. Example: tapping position 3 of 10 songs enqueues
            // all 10 with playback starting at index 3.
            ArrayList<MediaDataM> mediaList = page.items;
            MediaDataM[] array = new MediaDataM[mediaList.size()];
            mediaList.toArray(array);
            MusicUtils.enqueueAll(page.getContext(), array, position);
        }
    }
}
