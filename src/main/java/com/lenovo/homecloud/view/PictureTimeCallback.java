/*
 * Receives the media found for a tapped timeline item and sends their bookmarks to the page's play
 * control as one picture list; failures are only logged.
 */
package com.lenovo.homecloud.view;

import android.util.Log;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.ResultCode;
import com.lenovo.homecloud.content.MediaDataM;

import java.util.ArrayList;

class PictureTimeCallback implements BrowseListener {

	final PictureTimeAlbumPage page;

	PictureTimeCallback(PictureTimeAlbumPage page) {
		this.page = page;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResult(ArrayList list, ResultCode result, int totalCount) {
		FileLog.debug("PictureTimeAlbumPage", "result is called ");
		if (result == ResultCode.SUCCESS) {
			// A successful but null list plays nothing; every element must be a MediaDataM, and
			// only its bookmark is kept, in list order.
			if (list != null) {
				ArrayList imageList = new ArrayList();
				for (MediaDataM data : (ArrayList<MediaDataM>) list) {
					imageList.add(data.getBookmark());
				}
				// 3 selects picture playback
				page.playControl.playToRendererList(null, imageList,
						page.getContext(), 3);
			}
		} else {
			Log.e("PictureTimeAlbumPage", "onPostExecute result error="
					+ result.name());
		}

	}

	@Override
	public void onFinish() {
		FileLog.debug("PictureTimeAlbumPage", "onCancelled");
	}
}
