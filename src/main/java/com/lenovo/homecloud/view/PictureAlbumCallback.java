/*
 * Receives the browse result for a picture album and sends the bookmarks of the returned items to
 * the page's play control as one picture list; failures are only logged.
 */
package com.lenovo.homecloud.view;

import android.util.Log;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.ResultCode;
import com.lenovo.homecloud.content.MediaDataM;

import java.util.ArrayList;

class PictureAlbumCallback implements BrowseListener {

	final PictureAlbumView page;

	PictureAlbumCallback(PictureAlbumView page) {
		this.page = page;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResult(ArrayList list, ResultCode result, int totalCount) {
		FileLog.debug("PictureAlbumPage", "result is called ");
		if (result == ResultCode.SUCCESS) {
			if (list != null) {
				ArrayList imageList = new ArrayList();
				// A successful but null list plays nothing; every element must be a MediaDataM for
				// this loop, and only its bookmark is kept, in the order returned.
				for (MediaDataM data : (ArrayList<MediaDataM>) list) {
					imageList.add(data.getBookmark());
				}
				// 3 selects picture playback
				page.playControl.playToRendererList(null, imageList,
						page.getContext(), 3);
			}
		} else {
			Log.e("PictureAlbumPage", "onPostExecute result error="
					+ result.name());
		}

	}

	@Override
	public void onFinish() {
		FileLog.debug("PictureAlbumPage", "onCancelled");
	}

}
