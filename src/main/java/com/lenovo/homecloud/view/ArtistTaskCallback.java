/*
 * Receives the track list browsed for an artist and plays it according to page.clickedViewId. It
 * either plays locally from the first track or sends the bookmark list to playControl with no
 * renderer mark.
 */
package com.lenovo.homecloud.view;

import android.util.Log;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.MusicUtils;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.ResultCode;
import com.lenovo.homecloud.content.MediaDataM;

import java.util.ArrayList;

class ArtistTaskCallback implements BrowseListener {
    final ArtistListPage page;

    ArtistTaskCallback(ArtistListPage page) {
        this.page = page;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResult(ArrayList items, ResultCode result, int count) {
        FileLog.debug("ArtistListPage", "result is called ");
        // Non-success results are only logged. A null list or an unmatched clickedViewId does
        // nothing.
        if (result == ResultCode.SUCCESS) {
            if (items != null) {
                MediaDataM[] result2;
                switch (page.clickedViewId) {
                    case R.id.play_type:
                        // The list is copied into an array so playback starts at index 0 of all
                        // the tracks.
                        result2 = new MediaDataM[items.size()];
                        items.toArray(result2);
                        MusicUtils.playAll(page.getContext(), result2, 0);
                        break;

                    case R.id.playto_type:
                        // Only the bookmark strings go to playControl, together with a null
                        // renderer mark.
                        ArrayList result1 = new ArrayList();
                        // Items are cast to MediaDataM, so the request must return that type.
                        for (MediaDataM data : (ArrayList<MediaDataM>) items) {
                            result1.add(data.getBookmark());
                        }

                        page.playControl.playToRendererList(null, result1, page.getContext(), 1);
                        break;
                }
            }
        } else {
            Log.e("ArtistListPage", "onPostExecute result error=" + result.name());
        }
    }

    @Override
    public void onFinish() {
        FileLog.debug("ArtistListPage", "onCancelled");
    }
}
