/*
 * Opens MediaListForOtherDmsActivity for a tapped child in the view's dmsList, passing the child's
 * stored bookmark and title as extras.
 */
package com.lenovo.homecloud.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.MediaListForOtherDmsActivity;
import com.lenovo.homecloud.content.MediaDataM;

class DmsClickListener implements AdapterView.OnItemClickListener {
	final MediaShareView outer;

	DmsClickListener(MediaShareView outer) {
		this.outer = outer;
	}

	/**
	 * loadBookmarkList stored the child's bookmark and its title. They are
	 * passed on as "bookmark" and "title".
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The cast holds because DmsListAdapter.getItem returns entries of dmsItems, which
		// dmsHandler fills from loadBookmarkList results.
		MediaDataM data = (MediaDataM) outer.dmsList
				.getAdapter().getItem(position);
		Intent intent = new Intent(outer.getContext(),
				MediaListForOtherDmsActivity.class);
		intent.putExtra("bookmark", data.getBookmark());
		intent.putExtra("title", data.getTitle());
		outer.getContext().startActivity(intent);
	}
}
