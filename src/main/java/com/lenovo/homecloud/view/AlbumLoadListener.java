/*
 * Reacts to the album request that VideoAlbumView.reload starts. onStart shows the loading view,
 * and onResult appends results to the view's shared items list and picks the empty or error image.
 * The loading view stops on every result. needRefresh is cleared only on success, so after a
 * failed load onResume starts another reload.
 */
package com.lenovo.homecloud.view;

import android.util.Log;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.ResultCode;

import java.util.ArrayList;

class AlbumLoadListener implements BrowseListener {
    final VideoAlbumView album;
    AlbumLoadListener(VideoAlbumView view) {
        album = view;
    }

    @Override
    public void onStart() {
        album.loadingView.startLoading();
    }

    @Override
    public void onResult(ArrayList arrayList, ResultCode resultCode, int total) {

        if (resultCode == ResultCode.SUCCESS) {
            // registerListener runs on every successful result, before the list is checked;
            // onDestroy undoes it with unregisterListener.
            album.registerListener();
            if (arrayList != null) {
                // Results are appended, not swapped in; onResume clears items when it starts a
                // reload.
                album.items.addAll(arrayList);
                if (album.items.isEmpty()) {
                    album.emptyView.setImageResource(R.drawable.no_video_album);
                } else {
                    album.emptyView.setImageDrawable(null);
                    album.adapter.notifyDataSetChanged();
                    if (album.callback != null) {
                        album.callback.onTextSelected(null);
                    }
                }
            }
            album.needRefresh = false;
        } else {
            album.emptyView.setImageResource(R.drawable.search_error_face);
            Log.e("VideoAlbumPage", "onPostExecute result error=" + resultCode.name());
        }
        album.loadingView.stopLoading();
    }

    @Override
    public void onFinish() {
        Log.d("VideoAlbumPage", "onCancelled");
    }
}
