/*
 * Lists the contents of a media server location in pages of up to 50 entries. onCreate reads a
 * bookmark and a title from the intent, sets up the list adapter and image loader, and starts a
 * MediaItemSelector on its own thread. readPage turns the next page of server entries into
 * MediaDataM items, and each call moves pageOff on by 50 and raises pageCount by one. Back either
 * cancels a running load or steps the selector back, and a play-info button appears while a
 * resource URI is selected.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.pictures.loader.ImageLoader;
import com.lenovo.homecloud.pictures.loader.ImageLoaderConfig;
import com.lenovo.homecloud.view.LoadingListener;
import com.lenovo.homecloud.view.MediaLoading;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;

import java.util.ArrayList;

public class MediaListForOtherDmsActivity extends BaseActivity implements
		ServiceConnection {
	Context context;
	MediaItemSelector loader;
	ServerContext serverContext = null;
	MediaLoading loadingView;

	MediaListAdapter adapter;
	ListView listView;
	ImageView emptyView;
	private String titleText = null;
	Bookmark bookmark = null;

	/**
	 * Index in the server context where the next readPage call starts reading.
	 */
	protected int pageOff = 0;
	int pageCount = 0;

	/**
	 * The same list object is handed to the adapter, so items added to it show up after the
	 * adapter is notified.
	 */
	ArrayList items = new ArrayList();
	boolean loadingPage = false;
	private ServiceToken serviceToken;
	private ImageLoaderConfig imageConfig;
	private ImageLoader imageLoader;

	LoadingListener loadListener = new MediaListRefreshCallback(this);

	private void readIntentExtras() {
		// The location to browse arrives as a bookmark string in the intent and is parsed back
		// into a Bookmark.
		bookmark = Bookmark.toBookmark(getIntent().getStringExtra("bookmark"));
		titleText = getIntent().getStringExtra("title");
	}

	AdapterView.OnItemClickListener itemClickListener = new MediaListItemClickListener(
			this);

	AbsListView.OnScrollListener scrollListener = new MediaListScrollListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_list_for_dms);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);

		context = this;
		readIntentExtras();
		initList();
	}

	/**
	 * Highlights the row for the given URI; a null URI hides the play-info button and its
	 * separator, and a non-null one shows them.
	 */
	void updatePlayBar(String resourceUri) {
		adapter.setSelectedId(resourceUri);
		adapter.notifyDataSetChanged();
		if (resourceUri != null) {
			rightButton.setVisibility(View.VISIBLE);
			rightSeparator.setVisibility(View.VISIBLE);
			rightButton
					.setBackgroundResource(R.drawable.music_play_info_button_selector);
		} else {
			rightButton.setVisibility(View.INVISIBLE);
			rightSeparator.setVisibility(View.INVISIBLE);
		}
	}

	Handler handler = new MediaListHandler(this);

	private void initList() {
		setupTitleBar(titleText, R.drawable.back_button_selector, 0);
		imageConfig = ImageLoaderConfig.getInstance(context);
		imageLoader = ImageLoader.getInstance();
		imageLoader.setConfig(imageConfig);
		emptyView = (ImageView) findViewById(R.id.list_empty);
		listView = (ListView) findViewById(R.id.music_list);
		// On first creation the list is empty, so the no-video placeholder is shown until items
		// arrive.
		if (items.isEmpty()) {
			emptyView.setBackgroundResource(R.drawable.no_video);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		adapter = new MediaListAdapter(this, context, items, imageLoader);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);

		loadingView = (MediaLoading) findViewById(R.id.loading_layout);
		loader = new MediaItemSelector(this);
		// The selector runs on a plain background thread, so work in it must not touch views
		// directly.
		new Thread(loader).start();
	}

	private BroadcastReceiver musicStateReceiver = new MediaListMusicReceiver(this);

	private void handleBack() {
		// While loading, back only cancels the load, and the screen closes only when the selector
		// is at the root.
		if (loadingView.getVisibility() == View.VISIBLE) {
			loader.cancelLoad();
			if (!loader.isDeeperThanRoot()) {
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		} else {
			if (loader.isDeeperThanRoot()) {
				// Above the root, runAction(0) is called instead of finishing the activity.
				loader.runAction(0);
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			} else {
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		}
	}

	/**
	 * Returns -1 when there is no server context. Otherwise the size is 50, or what is left near
	 * the end: with a count of 120, offsets 0 and 50 give 50, and offset 100 gives 120 - 100 = 20.
	 */
	protected int getPageSize(int pageoff) {

		if (serverContext == null)
			Log.e("MediaListForOtherDmsActivity", "mServerContext is null!!");
		return serverContext == null ? -1 : (pageoff + 50) >= serverContext
				.getCount() ? serverContext.getCount() - pageoff
				: 50;
	}

	ArrayList readPage(ServerContext sc) {
		ArrayList arr = new ArrayList();
		// The bound is computed from pageOff, which does not change inside the loop, so it stays
		// fixed. A size of -1 means no iteration, and an index where goIndex fails is skipped,
		// leaving a shorter page.
		for (int n = pageOff; n < pageOff + getPageSize(pageOff); ++n) {
			if (sc.goIndex(n)) {
				MediaDataM item = new MediaDataM();
				// The album art URI serves as the thumbnail URL.
				item.setBookmark(sc.getBookmark().toString());
				item.setTitle(sc.extractMetadata(
						MediaObjectMetadata.TITLE, 0));
				item.setUrl(sc.extractMetadata(
						MediaResource.RESOURCE_URI, 0));
				item.setObjectType(sc.extractMetadata(
						MediaObjectMetadata.OBJECT_TYPE, 0));
				item.setThumbnailUrl(sc.extractMetadata(
						MediaItemMetadata.ALBUM_ART_URI, 0));
				// All items read here get source type 0.
				item.setSourceType(0);
				arr.add(item);
			}
		}

		// pageOff moves by a full 50 even after a short last page, so with a count of 120 it
		// becomes 150. The next call then gets a size of 120 - 150 = -30 and reads nothing.
		++pageCount;
		pageOff += 50;
		return arr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Request code 1 is the only one handled; any other code falls through the switch and does
		// nothing.
		case 1:
			// Only for RESULT_OK are the returned extras read.
			if (RESULT_OK == resultCode) {
				String mediaBookmark = data.getStringExtra("mediamark");
				String rendererBookmark = data.getStringExtra("bookmark");
				// Starts playback of the returned media bookmark on the renderer named by the
				// returned renderer bookmark.
				playControl.playToRenderer(rendererBookmark, mediaBookmark, context, 2);
			} else {
				Log.e("MediaListForOtherDmsActivity",
						"get default rendener mark error!!!");
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			handleBack();
			break;
		case R.id.right_button:
			Intent i = new Intent(this, MusicPlayActivity.class);
			// CLEAR_TOP reuses an existing MusicPlayActivity in the task and removes any
			// activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * The playback binding made in onStart uses this activity as its callback, but the binder it
	 * receives is not kept.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	@Override
	protected void onStart() {
		// Binding and the receiver registered here are released in onStop.
		serviceToken = MusicUtils.bindToService(this, this);
		IntentFilter f = new IntentFilter();
		f.addAction("homecloud.music.playstatechanged");
		f.addAction("homecloud.music.metachanged");
		registerReceiver(musicStateReceiver, new IntentFilter(f));
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(musicStateReceiver);
		MusicUtils.unbindFromService(serviceToken);
		super.onStop();
	}
}
