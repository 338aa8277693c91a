/*
 * Shows the music library as three swipeable pages (songs, artists, albums) with a tab row above
 * them and a title-bar button that opens the player. onCreate reads the launch intent and then
 * builds the pages, choosing their bookmark source by whether the session is on the same network.
 * While the activity is started it stays bound to the music service and receives play-state and
 * metadata broadcasts through a MetaChangeReceiver built with this activity. Lifecycle calls are
 * passed on to the pages: onResume goes to the current page and onDestroy goes to every page.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lenovo.homecloud.browse.JsonKeys;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.view.ArtistListPage;
import com.lenovo.homecloud.view.BasePageView;
import com.lenovo.homecloud.view.MusicAlbumPage;
import com.lenovo.homecloud.view.MusicAllPage;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.WellKnownBookmark;

import java.util.ArrayList;
import java.util.List;

public class MusicTabActivity extends BaseActivity implements ServiceConnection {
	private final String TAG = "MusicTabActivity";
	private ViewPager viewPager;
	/**
	 * Raw list of BasePageView pages in tab order, filled once by createPages and indexed by
	 * ViewPager position.
	 */
	List pages;
	/**
	 * Within this class only initData assigns it; onResume and onActivityResult use it to pick the
	 * page to forward to.
	 */
	int currentPage = 0;
	TextView songTab, artistTab, albumTab;
	/**
	 * Token from bindToService in onStart, handed back to unbindFromService in onStop, so each
	 * start and stop cycle binds and unbinds once.
	 */
	private ServiceToken serviceHandle;
	/**
	 * Taken from the launch intent's "bookmark" extra and may be null; it is only logged here,
	 * because createPages gives the pages their own bookmarks.
	 */
	private String bookmark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);
		String title = getString(R.string.music);
		setupTitleBar(title, R.drawable.back_button_selector, 0);
		// initData must run before setupViewPager, which selects currentPage.
		initData();
		setupViewPager();
	}

	private void initData() {
		currentPage = 0;
		bookmark = getIntent().getStringExtra("bookmark");
		Log.d(TAG, "initData() bookmark = " + bookmark);
	}

	@Override
	public void onClick(View v) {
		// Tab ids map to the fixed page indexes; the right title button opens the player with
		// CLEAR_TOP, so an existing player instance in the task is brought forward and the
		// activities above it are closed.
		switch (v.getId()) {
		case R.id.tab_song:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tab_artist:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tab_album:
			viewPager.setCurrentItem(2);
			break;
		case R.id.right_button:
			Intent intent = new Intent(this, MusicPlayActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.left_button:
			finish();
			break;
		}

	}

	private void setupViewPager() {
		// Pages must exist before the adapter is built, and the tab views must be found before
		// songTab is marked selected below.
		createPages();
		findTabViews();
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setOnPageChangeListener(new MusicTabPageChangeListener(this));
		MusicTabPagerAdapter adapter = new MusicTabPagerAdapter(this, pages);
		viewPager.setAdapter(adapter);
		// The song tab is highlighted directly because currentPage is 0 at this point.
		songTab.setSelected(true);
		viewPager.setCurrentItem(currentPage);
	}

	private void findTabViews() {
		songTab = (TextView) findViewById(R.id.tab_song);
		albumTab = (TextView) findViewById(R.id.tab_album);
		artistTab = (TextView) findViewById(R.id.tab_artist);
		songTab.setOnClickListener(this);
		albumTab.setOnClickListener(this);
		artistTab.setOnClickListener(this);
	}

	/**
	 * Page order is fixed: index 0 is the song list, 1 the artist list and 2 the album list.
	 * onClick maps the tabs to these indexes, and setNowPlaying casts index 0 to MusicAllPage, so
	 * reordering breaks both.
	 */
	private void createPages() {
		pages = new ArrayList();
		// On the same network the pages browse bookmarks built from JsonKeys ids; otherwise they
		// use the library's well-known music bookmarks.
		if (SessionState.isOnSameNetwork(getApplicationContext())) {
			pages.add(new MusicAllPage(this, Bookmark.toBookmark(JsonKeys.musicArtistsId), playControl));
			pages.add(new ArtistListPage(this, Bookmark.toBookmark(JsonKeys.musicFoldersId), playControl));
			pages.add(new MusicAlbumPage(this, Bookmark.toBookmark(JsonKeys.musicPlaylistsId), playControl));
		} else {
			pages.add(new MusicAllPage(this, WellKnownBookmark.MUSIC_ALL, playControl));
			pages.add(new ArtistListPage(this, WellKnownBookmark.MUSIC_ARTISTS, playControl));
			pages.add(new MusicAlbumPage(this, WellKnownBookmark.MUSIC_ALBUMS, playControl));
		}
	}

	/**
	 * A null key hides the play-info button. INVISIBLE keeps its layout space, so the title
	 * bar does not shift.
	 */
	void setNowPlaying(String playingKey) {
		((MusicAllPage) pages.get(0)).onKeywordChanged(playingKey);
		// With a non-null key the button also gets the play-info selector as its background.
		if (playingKey != null) {
			rightButton.setVisibility(View.VISIBLE);
			rightSeparator.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.music_play_info_button_selector);
		} else {
			rightButton.setVisibility(View.INVISIBLE);
			rightSeparator.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onStart() {
		// Bound on every start; both connection callbacks below are empty, so the binder is never
		// used here.
		serviceHandle = MusicUtils.bindToService(this, this);
		IntentFilter f = new IntentFilter();
		f.addAction("homecloud.music.playstatechanged");
		f.addAction("homecloud.music.metachanged");
		// Registered in onStart and unregistered in onStop, so play-state broadcasts arrive only
		// while the activity is started.
		registerReceiver(playStateReceiver, new IntentFilter(f));
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Undoes onStart's two steps in reverse order.
		unregisterReceiver(playStateReceiver);
		MusicUtils.unbindFromService(serviceHandle);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		int i = 0;
		// Every page is destroyed, not just the visible one.
		for (i = 0; i < pages.size(); i++) {
			((BasePageView) pages.get(i)).onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Guards against a currentPage past the end of the list; with three pages and currentPage
		// 0, the song page is resumed.
		if (pages.size() > currentPage) {
			((BasePageView) pages.get(currentPage)).onResume();
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The first Back press closes an open drawer, and only a press with the drawer closed
		// finishes the activity.
		if (slidingDrawer.isOpened()) {
			slidingDrawer.animateClose();
		} else {
			finish();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	private BroadcastReceiver playStateReceiver = new MetaChangeReceiver(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A result for request code 1 goes only to the current page and only on RESULT_OK; any
		// other request code is ignored.
		case 1:
			if (Activity.RESULT_OK == resultCode) {
				((BasePageView) pages.get(currentPage)).onActivityResult(requestCode, resultCode, data);
			} else {
				Log.e(TAG, "get default rendener mark error!!!");
			}
			break;
		default:
			break;
		}
	}
}
