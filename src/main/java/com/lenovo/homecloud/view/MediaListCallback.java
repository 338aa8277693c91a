/*
 * Applies browse results to an AbstractMediaListView. onStart shows the loading view only when the
 * adapter is empty. onResult updates totalCount, itemCount and pageIndex, picks the empty-state
 * image or the error toast, and scrolls to the new page. Both onResult and onFinish clear
 * pageLoading, so ListScrollListener may request another page.
 */
package com.lenovo.homecloud.view;

import android.util.Log;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.ResultCode;

import java.util.ArrayList;

final class MediaListCallback implements BrowseListener {
  final AbstractMediaListView owner;

  MediaListCallback(AbstractMediaListView owner) {
    this.owner = owner;
  }

  @Override
  public void onStart() {
    if (owner.adapter.getCount() == 0) {
      owner.loadingView.startLoading();
    }
  }

  @Override
  public void onResult(ArrayList result, ResultCode code, int totalCount) {
    Log.d("MediaPage", "result is called ");
    if (code == ResultCode.SUCCESS) {
      // totalCount is taken from every successful result, even when the result list is null.
      owner.totalCount = totalCount;
      if (result != null) {
        // itemCount is 0 only on the first delivered page, so registerListener runs once per
        // paging cycle.
        if (owner.itemCount == 0) {
          owner.registerListener();
        }
        Log.d("MediaPage", "list = " + result.toString());
        ArrayList filteredItems = owner.filterItems(result);
        // A non-empty page that filters to nothing still advances itemCount and pageIndex.
        if (filteredItems.isEmpty()) {
          owner.setListEmptyImageID(R.drawable.no_video);
          if (!result.isEmpty()) {
            // The raw result size is counted, not the filtered size, so itemCount stays comparable
            // with the total.
            owner.itemCount += result.size();
            owner.pageIndex += 1;
          }
        } else {
          owner.setListEmptyImageID(0);
          // On a second page of 50, itemCount goes from 50 to 100 and pageIndex from 1 to 2, so
          // the selection becomes (2 - 1) * 50 = 50.
          owner.itemCount += result.size();
          owner.pageIndex += 1;
          owner.adapter.notifyDataSetChanged();
          // Scroll to the first item of the page just loaded (50 items per page)
          owner.listView.setSelection((owner.pageIndex - 1) * 50);
        }
      }
      // Cleared only on success; a failed load leaves needRefresh as it was.
      owner.needRefresh = false;
    } else {
      // With nothing shown yet, the error face replaces the list. Otherwise a toast is shown and
      // the loaded items stay.
      if (owner.adapter.getCount() == 0) {
        owner.setListEmptyImageID(R.drawable.search_error_face);
      } else {
        Toast.makeText(owner.getContext(), R.string.media_get_data_fail, Toast.LENGTH_SHORT).show();
      }
      Log.e("MediaPage", "onPostExecute result error=" + code.name());
    }
    // Runs on both the success path and the failure path.
    owner.loadingView.stopLoading();
    owner.pageLoading = false;
  }

  @Override
  public void onFinish() {
    Log.d("MediaPage", "onCancelled");
    owner.pageLoading = false;
  }
}
