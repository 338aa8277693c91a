/*
 * Turns a click on an album item into a media request whose results go to the page's play
 * listener.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.data.SessionState;
import com.pv.twonky.mediacontrol.Bookmark;

class PictureAlbumClickListener implements View.OnClickListener{ 

	final PictureAlbumView page;
	PictureAlbumClickListener(PictureAlbumView pictureAlbumView) {
		this.page = pictureAlbumView;
	}

	@Override
	public void onClick(View v) {
		// The view's tag holds the item's position; a position past the end of page.items is
		// ignored instead of indexed.
		int position = (Integer) v.getTag();
		if (position >= page.items.size()) {
			return;
		}
		
		// Items whose source type is 1 start no request.
		if (page.items.get(position).getSourceType() != 1) {
			String url = page.items.get(position)
					.getBookmark();
			// The same-network check supplies the request's local flag, and the returned task is
			// stored in page.loadTask.
			boolean isLocalMedia = SessionState.isOnSameNetwork(page
					.getContext());
			page.loadTask = MediaRequestFactory.getInstance()
					.newMediaRequest(page.playListener,
							Bookmark.toBookmark(url), -1, isLocalMedia);
		}
	
	}

}
