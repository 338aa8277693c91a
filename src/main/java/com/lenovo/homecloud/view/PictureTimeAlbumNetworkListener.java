/*
 * Handles the service reply to the album list request made when remote is true: each parsed
 * category starts its own album browse reporting to page.listener and is added to cachedAlbums,
 * the list PictureTimeAlbumCallback counts those results against.
 */
package com.lenovo.homecloud.view;

import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.JsonParser;
import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.content.FolderNode;
import com.lenovo.homecloud.network.RequestListener;
import com.pv.twonky.mediacontrol.Bookmark;

import java.util.ArrayList;
import java.util.Iterator;

class PictureTimeAlbumNetworkListener implements RequestListener {
	final PictureTimeAlbumPage page;

	PictureTimeAlbumNetworkListener(PictureTimeAlbumPage page) {
		this.page = page;
	}

	@Override
	public void onMessageSent(int i) {

	}

	@Override
	public void onMessageReply(int type, int errorcode, String result) {
		// Nonzero error codes and reply types other than 65 are ignored, as are the sent and
		// failed notices.
		if (errorcode == 0) {
			switch (type) {
			case 65:
				// A reply equal to 9999 shows the not-supported toast and starts no album
				// requests.
				if (result.equalsIgnoreCase("9999")) {
					Toast.makeText(page.getContext().getApplicationContext(),
							R.string.media_download_no_support,
							Toast.LENGTH_SHORT).show();
					return;
				}
				JsonParser parser = JsonParser.getInstance();
				ArrayList albums = parser.parseCategories(result);
				for (Iterator iterator = albums.iterator(); iterator.hasNext();) {
					FolderNode item = (FolderNode) iterator.next();
					// page.loadTask keeps only the last request started in this loop.
					page.loadTask = MediaRequestFactory
							.getInstance()
							.newPictureAlbumRequest(
									page.listener,
									Bookmark.toBookmark(item.getPath()),
									-1, true);
					page.cachedAlbums.add(item);
				}
				break;
			}
		}
	}

	@Override
	public void onMessageFailed(int i) {
	}
}
