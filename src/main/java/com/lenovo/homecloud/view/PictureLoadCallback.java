/*
 * Handles album browse results for PictureAlbumView. It shows the loading view on start. On a
 * result it appends the items to the page's list, picks the empty-album or error image, and stops
 * the loading view whatever the outcome.
 */
package com.lenovo.homecloud.view;

import android.util.Log;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.ResultCode;

import java.util.ArrayList;

class PictureLoadCallback implements BrowseListener {

    final PictureAlbumView page;

    PictureLoadCallback(PictureAlbumView view) {
        page = view;
    }

    @Override
    public void onStart() {
        page.loadingView.startLoading();
    }

    @Override
    public void onResult(@SuppressWarnings("rawtypes") ArrayList items,
            ResultCode resultCode, int totalCount) {
        if (resultCode == ResultCode.SUCCESS) {
            // Server updates are watched only after a successful load; an update sets needRefresh
            // so the next resume reloads.
            page.registerListener();
            if (null != items) {
                page.items.addAll(items);
                // Checked after addAll, so "empty" means the whole list is empty, not just this
                // batch. Null items leave both the list and the image unchanged but still clear
                // needRefresh.
                if (page.items.isEmpty()) {
                    page.emptyImage.setImageResource(R.drawable.no_photo_album);
                } else {
                    page.emptyImage.setImageDrawable(null);
                    page.adapter.notifyDataSetChanged();
                }
            }
            page.needRefresh = false;
        } else {
            page.emptyImage.setImageResource(R.drawable.search_error_face);
            Log.e("PictureAlbumPage", "onPostExecute result error="
                    + resultCode.name());
        }
        page.loadingView.stopLoading();
    }

    @Override
    public void onFinish() {
        // Only logs; the loading view is stopped in onResult instead.
        Log.d("PictureAlbumPage", "onCancelled");
    }

}
