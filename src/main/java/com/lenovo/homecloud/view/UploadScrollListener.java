package com.lenovo.homecloud.view;

import android.graphics.Bitmap;
import android.widget.AbsListView;

import com.lenovo.homecloud.content.AlbumItem;

class UploadScrollListener implements AbsListView.OnScrollListener {
    final UploadView owner;
    private int firstVisible;
    private int visibleCount;

    UploadScrollListener(UploadView uploadview) {

        owner = uploadview;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Once scrolling stops, thumbnails of rows outside the visible window are recycled. The window
        // includes index first + count, so with first=10 and count=5, rows 10 through 15 keep
        // their thumbnails.
        if (SCROLL_STATE_IDLE == scrollState) {
            Bitmap bitmap;
            for (int j=0;j<owner.items.size(); j++) {
                if (j < firstVisible || j > (firstVisible + visibleCount)) {
                    bitmap = ((AlbumItem) owner.items.get(j)).getThumbnail();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            
        } else {
            return;
        }
    }
}
