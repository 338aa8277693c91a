/*
 * A page listing picture albums as stacked timeline rows under one bookmark. loadAlbums picks the
 * path from the same-network check: when remote, a service request returns the album list and
 * PictureTimeAlbumNetworkListener starts one browse per album; otherwise a single browse returns
 * all albums. Both paths end in PictureTimeAlbumCallback, which builds rows into container from
 * cachedAlbums. A tag click fetches an item's media and plays it through playControl; a grid item
 * click opens that album's picture list.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.LoadTask;
import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;
import com.pv.twonky.mediacontrol.Bookmark;

import java.util.ArrayList;
import java.util.Iterator;

public class PictureTimeAlbumPage extends BasePageView {

	ImageFetcher imageFetcher;
	PlayControl playControl;
	ArrayList timeLineViews;
	LinearLayout container;
	ImageView emptyView;
	MediaLoading loadingLayout;
	ArrayList albums;
	/**
	 * Albums the rows are built from; the folder index passed to each PictureTimeLineView is a
	 * position in this list, and the tag click listener indexes into it.
	 */
	ArrayList cachedAlbums = new ArrayList();
	BrowseListener listener = new PictureTimeAlbumCallback(this);
	AdapterView.OnItemClickListener itemClickListener = new PictureTimeAlbumItemClickListener(this);
	private RequestListener networkListener = new PictureTimeAlbumNetworkListener(this);
	BrowseListener fetchListener = new PictureTimeCallback(this);
	View.OnClickListener tagClickListener = new PictureTimeAlbumClickListener(this);
	LoadTask loadTask;
	private Bookmark bookmark;
	/**
	 * Set from SessionState.isOnSameNetwork on each load and read by the callbacks to choose how
	 * results are handled.
	 */
	boolean remote;
	
	public PictureTimeAlbumPage(Context context, Bookmark bookmark,
			ImageFetcher imageFetcher, PlayControl playControl) {
		super(context);
		this.bookmark = bookmark;
		this.imageFetcher = imageFetcher;
		this.playControl = playControl;
		init();
	}

	private void loadAlbums() {
		remote = SessionState.isOnSameNetwork(getContext());
		if (remote) {
			ServiceRequestFactory.getInstance().mediaListGet(
					bookmark.toString(), networkListener);
		} else {
			loadTask = MediaRequestFactory.getInstance()
					.newPictureAlbumRequest(listener, bookmark, -1, remote);
		}
	}

	@Override
	protected void init() {
		super.init();
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		inflate(getContext(), R.layout.picture_time_line_page, this);
		container = (LinearLayout) findViewById(R.id.picture_container);
		emptyView = (ImageView) findViewById(R.id.picture_container_empty);
		loadingLayout = (MediaLoading) findViewById(R.id.loading_layout);
		timeLineViews = new ArrayList();
	}

	@Override
	public void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		switch (requestcode) {
		// Request code 1 with RESULT_OK plays the returned media list on the renderer given by the
		// bookmark extra, with 3 as in the play callbacks.
		case 1:
			if (Activity.RESULT_OK == resultcode) {
				ArrayList mediaList = data
						.getStringArrayListExtra("media_play_list");
				String markString = data.getStringExtra("bookmark");
				playControl.playToRendererList(markString, mediaList,
						getContext(), 3);
			} else {
				Log.e("PictureTimeAlbumPage", "get default rendener mark error!!!");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		if (needRefresh) {

			// Old rows are removed from the container and released before reloading, so rows of
			// the previous load are not kept next to the new ones.
			container.removeAllViews();
			for (Iterator iterator = timeLineViews.iterator(); iterator.hasNext();) {
				PictureTimeLineView timeLineView = (PictureTimeLineView) iterator.next();
				timeLineView.release();
			}
			timeLineViews.clear();
			loadAlbums();
			cachedAlbums.clear();

		}
	}

	@Override
	public void onPause() {
		// Only the last stored task can be cancelled; when remote is true that is the last album
		// request started.
		if (loadTask != null) {
			if (loadTask.getStatus() == AsyncTask.Status.RUNNING)
				loadTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		unregisterListener();
		super.onDestroy();

	}

}
