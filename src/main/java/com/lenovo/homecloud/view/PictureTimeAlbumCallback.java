/*
 * Builds the page's timeline rows from album browse results. When remote is false one result
 * carries all albums, appended to cachedAlbums; when remote is true one request per cached album
 * was started, each result fills its matching album, and rows are built only once all have
 * answered.
 */
package com.lenovo.homecloud.view;

import android.util.Log;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.ResultCode;
import com.lenovo.homecloud.content.FolderNode;

import java.util.ArrayList;
import java.util.Iterator;

class PictureTimeAlbumCallback implements BrowseListener {
	final PictureTimeAlbumPage page;
	private int pendingCount;

	PictureTimeAlbumCallback(PictureTimeAlbumPage page) {
		this.page = page;
	}

	@Override
	public void onStart() {
		page.loadingLayout.startLoading();
	}

	@Override
	public void onResult(ArrayList list, ResultCode result, int totalCount) {
		// When remote is true a failed result still counts toward the pending total, so one
		// failure does not stop the rows from being built; only a failure with remote false shows
		// the error face.
		if (result == ResultCode.SUCCESS || page.remote) {
			if (result != ResultCode.SUCCESS) {
				Log.e("PictureTimeAlbumPage", "onPostExecute result error="
						+ result.name());
			} else {
				page.albums = list;
				page.registerListener();
			}
			if (page.remote) {
				// The first folder of the result is matched by name and its children and path are
				// copied in; the success test in the loop condition skips this for a failed
				// result.
				for (int i = 0; result == ResultCode.SUCCESS && i < page.cachedAlbums.size(); i++) {
					if (((FolderNode) page.cachedAlbums.get(i)).getName()
							.contentEquals(
									((FolderNode) page.albums.get(0)).getName())) {
						((FolderNode) page.cachedAlbums.get(i)).setChildren(((FolderNode) page.albums
								.get(0)).getChildren());
						((FolderNode) page.cachedAlbums.get(i)).setPath(((FolderNode) page.albums
								.get(0)).getPath());
					}
				}
				// Example: with 3 cached albums the first two results return early at counts 1 and
				// 2, and the third resets the count to 0 and builds every row.
				pendingCount++;
				if (page.cachedAlbums.size() != pendingCount) {
					return;
				} else {
					pendingCount = 0;
				}

			} else {
				page.cachedAlbums.addAll(list);
			}

			if (page.cachedAlbums.isEmpty()) {
				page.emptyView.setImageResource(R.drawable.no_photo_album);
			} else {
				page.emptyView.setImageDrawable(null);
				// index is the row's position in cachedAlbums and is passed to the row as
				// folderIndex.
				int index = 0;
				for (Iterator iterator = page.cachedAlbums.iterator(); iterator
						.hasNext();) {
					FolderNode item = (FolderNode) iterator.next();
					PictureTimeLineView view = new PictureTimeLineView(
							page.getContext(), item, page.imageFetcher,
							page.tagClickListener, index);
					page.timeLineViews.add(view);
					page.container.addView(view.getView());
					view.setItemClickListener(page.itemClickListener);
					index++;

				}

			}
			page.needRefresh = false;
		} else {
			page.emptyView.setImageResource(R.drawable.search_error_face);
			Log.e("PictureTimeAlbumPage", "onPostExecute result error="
					+ result.name());
		}
		page.loadingLayout.stopLoading();
	}

	@Override
	public void onFinish() {
		Log.d("PictureTimeAlbumPage", "onCancelled");
	}
}
