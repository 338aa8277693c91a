/*
 * Starts loading the next page once the list's last row shows. A load begins only if pageOff is
 * below the server's count and no page is loading. The loadingPage flag is set and
 * MediaListLoadRunnable runs on a new thread, and the handler clears the flag when data is
 * published.
 */
package com.lenovo.homecloud;

import android.widget.AbsListView;

class MediaListScrollListener implements AbsListView.OnScrollListener {
  final MediaListForOtherDmsActivity activity;

  MediaListScrollListener(MediaListForOtherDmsActivity paramMediaListForOtherDmsActivity) {
    this.activity = paramMediaListForOtherDmsActivity;
  }

  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
  }

  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
    int i = paramAbsListView.getFirstVisiblePosition();
    int j = paramAbsListView.getChildCount();
    // It returns early only while still scrolling with rows left below the visible ones; when
    // scrolling goes idle (state 0) it always goes on to the check below.
    if ((paramInt != 0) && (i + j < this.activity.adapter.getCount()))
      return;
    // load the next page once the last row is visible
    if ((paramAbsListView.getLastVisiblePosition() == -1 + paramAbsListView.getCount()) && (this.activity.pageOff < this.activity.serverContext.getCount()) && (!this.activity.loadingPage)) {
      // Setting the flag before the thread starts keeps later scroll events from starting a second
      // load of the same page.
      this.activity.loadingPage = true;
      new Thread(new MediaListLoadRunnable(this)).start();
    }
  }
}
