/*
 * Receives the media list loaded by PlayTypeClickListener for a MusicAlbumPage album and plays it
 * in the way chosen by the button id recorded in page.lastClickedId.
 */
package com.lenovo.homecloud.view;

import android.util.Log;

import com.lenovo.homecloud.MusicUtils;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.ResultCode;
import com.lenovo.homecloud.content.MediaDataM;

import java.util.ArrayList;

class PlaybackLoadListener implements BrowseListener {

    final MusicAlbumPage page;

    PlaybackLoadListener(MusicAlbumPage context) {
        page = context;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResult(ArrayList result, ResultCode code, int count) {
        if (code == ResultCode.SUCCESS) {
            ArrayList<MediaDataM> mediaList = result;
            // A null result on success ends without action.
            if (mediaList == null)
                return;

            // play_type plays the whole list locally from index 0 through MusicUtils.playAll.
            // playto_type collects each item's bookmark and sends them to playToRendererList with
            // a null renderer bookmark. Any other id does nothing.
            switch (page.lastClickedId) {
                case R.id.play_type:
                    MediaDataM[] array = new MediaDataM[mediaList.size()];
                    mediaList.toArray(array);
                    MusicUtils.playAll(page.getContext(), array, 0);
                    break;
                case R.id.playto_type:
                    ArrayList<String> playLists = new ArrayList<String>();
                    for (MediaDataM m : mediaList) {
                        playLists.add(m.getBookmark());
                    }
                    page.playControl.playToRendererList(null, playLists, page.getContext(), 1);
                    break;
            }
        } else {
            // Results other than SUCCESS are only logged, by code name.
            Log.e("MusicAlbumPage", "onPostExecute result error=" + code.name());
        }
    }

    @Override
    public void onFinish() {
    }
}
