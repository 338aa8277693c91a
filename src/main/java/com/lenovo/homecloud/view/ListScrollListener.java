/*
 * Requests the next page for an AbstractMediaListView when scrolling leaves the last row visible
 * and fewer items have been received than the reported total.
 */
package com.lenovo.homecloud.view;

import android.widget.AbsListView;

import com.lenovo.homecloud.data.SessionState;

final class ListScrollListener implements AbsListView.OnScrollListener {
  final AbstractMediaListView owner;

  ListScrollListener(AbstractMediaListView owner) {
    this.owner = owner;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    int pos = view.getFirstVisiblePosition();
    int numItem = view.getChildCount();
    final boolean sameNetwork = SessionState.isOnSameNetwork(owner.getContext());
    // Example: totalCount 120, itemCount 50, and the last visible position equal to getCount() - 1
    // while idle gives a true condition. With itemCount 120 the condition is false.
    if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || ((pos + numItem) >= owner.adapter.getCount()))
        && (view.getLastVisiblePosition() == view.getCount() - 1)
        && (owner.itemCount < owner.totalCount)) {
      // Skipped when SessionState reports the same network or a page is already loading. The flag
      // is set before loadNextPage so a second scroll event cannot start a duplicate request.
      if (!sameNetwork && !owner.pageLoading) {
        owner.pageLoading = true;
        owner.loadNextPage();
      }
    }
  }

}
