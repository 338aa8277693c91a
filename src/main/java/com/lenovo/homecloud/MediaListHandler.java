/*
 * Applies loader progress to the media list screen on the handler's thread. When data is ready, it
 * shows or hides the empty-state image, scrolls, hands the items to the adapter and clears
 * loadingPage so the scroll listener may request another page. The other codes switch between the
 * loading view and the list.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class MediaListHandler extends Handler {
  final MediaListForOtherDmsActivity activity;

  MediaListHandler(MediaListForOtherDmsActivity paramMediaListForOtherDmsActivity) {
    this.activity = paramMediaListForOtherDmsActivity;
  }

  // 0: list data ready, 1: loading started, 2: loading finished
  public void handleMessage(Message paramMessage) {
    switch (paramMessage.what) {
    case 0:
      if (this.activity.items.isEmpty()) {
        this.activity.emptyView.setBackgroundResource(R.drawable.no_video);
        this.activity.emptyView.setVisibility(View.VISIBLE);
      } else {
        this.activity.emptyView.setVisibility(View.GONE);
      }
      // Scrolls to the first row of the newest page: a pageCount of 1 gives row 0, and a pageCount
      // of 3 gives row 100.
      this.activity.listView.setSelection(50 * (-1 + this.activity.pageCount));
      this.activity.adapter.setItems(this.activity.items);
      this.activity.adapter.notifyDataSetChanged();
      this.activity.loadingPage = false;
      break;
    case 1:
      this.activity.loadingView.startLoading();
      // The list stays hidden while loading and is shown again by message 2.
      this.activity.listView.setVisibility(View.GONE);
      break;
    case 2:
      this.activity.loadingView.stopLoading();
      this.activity.listView.setVisibility(View.VISIBLE);
      break;
    default:
      break;
    }
  }
}
