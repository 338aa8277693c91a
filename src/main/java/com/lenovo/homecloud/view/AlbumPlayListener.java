/*
 * Receives the media fetched for an album's play button. It collects the bookmark string of every
 * returned item in order and hands the whole list to the view's PlayControl. Failures are only
 * logged, and onStart does nothing.
 */
package com.lenovo.homecloud.view;

import android.util.Log;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.ResultCode;
import com.lenovo.homecloud.content.MediaDataM;

import java.util.ArrayList;

class AlbumPlayListener implements BrowseListener {
    final VideoAlbumView album;
    AlbumPlayListener(VideoAlbumView view){
        album = view;
    }
    @Override
    public void onStart() {
    }

    @Override
    public void onResult(ArrayList arrayList, ResultCode resultCode, int total) {
        FileLog.debug("VideoAlbumPage", "result is called ");

        if (resultCode == ResultCode.SUCCESS) {
            if (arrayList != null) {
                ArrayList<String> pathList = new ArrayList<String>();
                // The raw list is cast to MediaDataM elements; any other element type throws
                // ClassCastException here.
                for (MediaDataM data : (ArrayList<MediaDataM>) arrayList) {
                    pathList.add(data.getBookmark());
                }
                // null stands where VideoAlbumView.onActivityResult passes the renderer mark from
                // request code 1; the trailing 2 matches that call.
                album.playControl.playToRendererList(null, pathList, album.getContext(), 2);
            }
        } else {
            Log.e("VideoAlbumPage", "onPostExecute result error=" + resultCode.name());
        }
    }

    @Override
    public void onFinish() {
        FileLog.debug("VideoAlbumPage", "onCancelled");
    }
}
