/*
 * Drives the all-pictures grid from one browse request: the loading view is shown only while the
 * adapter is still empty, successful results are appended to the page's items and the grid is
 * redrawn, and the empty-view image is chosen from the outcome. Loading stops after every result,
 * success or failure.
 */
package com.lenovo.homecloud.view;

import android.util.Log;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.ResultCode;

import java.util.ArrayList;

class PictureAllCallback implements BrowseListener {
    final PictureAllPage page;

    PictureAllCallback(PictureAllPage pictureAllPage) {
        page = pictureAllPage;
    }

    @Override
    public void onStart() {
        if (page.adapter.getCount() == 0)
            page.loadingLayout.startLoading();
    }

    @Override
    public void onResult(ArrayList list, ResultCode result, int totalCount) {
        Log.d("PictureAllPage", "result is called ");
        if (result == ResultCode.SUCCESS) {
            // registerListener is reached only on a successful result.
            page.registerListener();
            if (list != null) {
                Log.d("PictureAllPage", (new StringBuilder("list = ")).append(list.toString())
                        .toString());
                // Results are appended, not swapped in; onResume clears items first when a refresh
                // is due. A null list on success keeps the current items and the current empty
                // image.
                page.items.addAll(list);
                if (page.items.isEmpty()) {
                    page.emptyView.setImageResource(R.drawable.no_photo);
                } else {
                    page.emptyView.setImageDrawable(null);
                    page.adapter.notifyDataSetChanged();
                    page.gridView.invalidate();
                }
            }
            // needRefresh is cleared only on success, so after a failed load the next onResume
            // requests the pictures again.
            page.needRefresh = false;
        } else {
            page.emptyView.setImageResource(R.drawable.search_error_face);
            Log.e("PictureAllPage", (new StringBuilder("onPostExecute result error=")).append(
                    result.name()).toString());
        }
        page.loadingLayout.stopLoading();
    }

    @Override
    public void onFinish() {
        Log.d("PictureAllPage", "onCancelled");
    }
}
