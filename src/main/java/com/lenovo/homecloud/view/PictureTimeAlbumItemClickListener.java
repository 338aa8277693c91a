/*
 * Opens the picture list for an album tapped in a timeline row, passing its bookmark and title to
 * PictureListActivity.
 */
package com.lenovo.homecloud.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.AlbumAdapter;
import com.lenovo.homecloud.PictureListActivity;
import com.lenovo.homecloud.content.DeviceInfo;
import com.pv.twonky.mediacontrol.Bookmark;

class PictureTimeAlbumItemClickListener implements
		AdapterView.OnItemClickListener {

	final PictureTimeAlbumPage page;

	PictureTimeAlbumItemClickListener(PictureTimeAlbumPage pictureTimeAlbumPage) {
		page = pictureTimeAlbumPage;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The item is read from the tapped row's own AlbumAdapter, since each timeline row owns a
		// separate grid and adapter, so position is local to that row.
		DeviceInfo item = (DeviceInfo) ((AlbumAdapter) parent.getAdapter())
				.getItem(position);
		Bookmark bookmark;
		// In remote mode the bookmark comes from getObjectId, otherwise from getBookmark.
		if (page.remote) {
			bookmark = Bookmark.toBookmark(item.getObjectId());
		} else {
			bookmark = Bookmark.toBookmark(item.getBookmark());
		}
		Intent intent = new Intent(page.getContext(), PictureListActivity.class);
		Bundle b = new Bundle();
		// The bookmark travels as a Serializable extra under the key bookmark.
		b.putSerializable("bookmark", bookmark);
		intent.putExtras(b);
		// The album name shown in the list comes from getTitle.
		intent.putExtra("albumName", item.getTitle());
		page.getContext().startActivity(intent);

	}

}
