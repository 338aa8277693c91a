/*
 * Shows the video library as two swipeable pages, an album page and an all-videos page, under
 * matching tabs. Both pages share one ImageFetcher that uses a video placeholder image. onCreate
 * sets up the title bar, then calls initData to build the fetcher and only then setupViewPager,
 * because the pages are constructed with that fetcher. onResume, onPause, onStop and
 * onActivityResult are passed to the page at index currentPage. onDestroy tears down every page.
 * Alongside the pages, the fetcher is paused, cleared and finally closed.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.homecloud.browse.JsonKeys;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.pictures.uitls.ImageCache;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;
import com.lenovo.homecloud.view.BasePageView;
import com.lenovo.homecloud.view.VideoAlbumView;
import com.lenovo.homecloud.view.VideoAllView;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.WellKnownBookmark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoTabActivity extends BaseActivity {

	/**
	 * Filled by initPages. The lifecycle methods cast every element to BasePageView, so only
	 * BasePageView subclasses may be added.
	 */
	List pages;
	/**
	 * Read from the "bookmark" extra in initData, and only logged in this class.
	 */
	private String bookmark = null;
	private ViewPager viewPager;
	TextView tabAll;
	TextView tabAlbum;
	/**
	 * Index into pages used for the page callbacks. initData resets it to 0, and setupViewPager
	 * opens the pager on it.
	 */
	int currentPage = 0;
	
	private TextView guideText;
	private ImageFetcher imageFetcher;
	private String logTag="VideoTabActivity";

	/**
	 * Must run before initPages: the page views are built with imageFetcher and would otherwise
	 * receive null.
	 */
	private void initData() {
		this.currentPage = 0;
		this.bookmark = this.getIntent().getStringExtra("bookmark");
		Log.d(logTag, "initData() bookmark = " + bookmark);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), "image");
		cacheParams.setMemCacheSizePercent(0.25f);
		
		imageFetcher = new ImageFetcher(getApplicationContext(),
				120);
		imageFetcher.setLoadingImage(R.drawable.video_default);
		imageFetcher.addImageCache(cacheParams);
	}

	private ImageView guideImage;
	private LinearLayout guideLayout;

	/**
	 * Takes a View visibility constant such as View.GONE and applies it to all three guide views.
	 * initGuide must have run first, or these fields are null.
	 */
	void setGuideVisibility(int show) {
		guideImage.setVisibility(show);
		guideLayout.setVisibility(show);
		guideText.setVisibility(show);
	}

	/**
	 * Pages are built before the adapter that receives them. Tabs and guide views are found before
	 * the pager can switch pages.
	 */
	private void setupViewPager() {
		initPages();
		initTabs();
		initGuide();
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setOnPageChangeListener(new VideoTabPageListener(this));
		VideoTabPagerAdapter adapter = new VideoTabPagerAdapter(this, pages);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPage);
	}

	private void initGuide() {
		guideImage = (ImageView) findViewById(R.id.guide);
		guideLayout = (LinearLayout) findViewById(R.id.guide_play_to_button);
		guideText = (TextView) findViewById(R.id.guide_text);
		// The guide text joins two string resources with a newline between them.
		String guidePlayDetailStr = this.getResources().getString(
				R.string.guide_media_play_to_button)
				+ "\n" + this.getResources().getString(R.string.guide_media_play_to_detail);
		guideText.setText(guidePlayDetailStr);
		guideImage.setOnClickListener(this);
	}

	private void initTabs() {
		tabAll = (TextView) findViewById(R.id.tab_all);
		tabAlbum = (TextView) findViewById(R.id.tab_album);
		tabAll.setOnClickListener(this);
		tabAlbum.setOnClickListener(this);
		// The album tab starts selected, matching page 0, which setupViewPager opens by default.
		tabAlbum.setSelected(true);
	}

	/**
	 * The order of the adds fixes the page indices used by onClick and currentPage: album is 0,
	 * all is 1. On the same network the pages browse JsonKeys ids; otherwise they use the
	 * well-known bookmarks.
	 */
	private void initPages() {
		pages = new ArrayList();
		if (SessionState.isOnSameNetwork(getApplicationContext())) {
			pages.add(new VideoAlbumView(this, Bookmark.toBookmark(JsonKeys.videoTagsId),
					imageFetcher, this.playControl, new VideoTabGuideListener(
							this)));
			pages.add(new VideoAllView(this, Bookmark.toBookmark(JsonKeys.videosAllId), this.playControl,
					imageFetcher));
		} else {
			pages.add(new VideoAlbumView(this, WellKnownBookmark.VIDEO_ALBUMS,
					imageFetcher, this.playControl, new VideoTabGuideListener(
							this)));
			pages.add(new VideoAllView(this, WellKnownBookmark.VIDEO_ALL, this.playControl,
					imageFetcher));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1 is handled. Its result goes to the current page only on RESULT_OK
		// and is logged otherwise; other request codes are ignored.
		switch (requestCode) {
		case 1:
			if (Activity.RESULT_OK == resultCode) {
				((BasePageView) pages.get(currentPage)).onActivityResult(requestCode,
						resultCode, intent);
			} else {
				Log.e(logTag, "get default rendener mark error!!!");
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open sliding drawer first, and only finishes the activity when the drawer
		// is closed or absent.
		if (this.slidingDrawer != null && this.slidingDrawer.isOpened()) {
			this.slidingDrawer.animateClose();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();

		switch (vid) {
		// The left title-bar button behaves the same as Back.
		case R.id.left_button:
			if (null != this.slidingDrawer && this.slidingDrawer.isOpened()) {
				this.slidingDrawer.animateClose();
			} else {
				finish();
			}
			break;
		case R.id.tab_album:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tab_all:
			viewPager.setCurrentItem(1);
			break;
		// Tapping any of the three guide views hides all three.
		case R.id.guide:
		case R.id.guide_play_to_button:
		case R.id.guide_text:
			setGuideVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_tab_video);
		setupTitleBar(getString(R.string.video), R.drawable.back_button_selector, 0);
		initData();
		setupViewPager();
	}

	@Override
	protected void onDestroy() {
		// Each page gets onDestroy before the fetcher's cache is closed and super.onDestroy runs.
		// The loop exits through the return once the iterator is exhausted.
		Iterator pageIterator = this.pages.iterator();

		while (true) {
			if (!pageIterator.hasNext()) {
				imageFetcher.closeCache();
				super.onDestroy();
				return;
			}
			((BasePageView) pageIterator.next()).onDestroy();
		}
	}

	@Override
	protected void onPause() {
		// The size check keeps get() from throwing when pages has fewer entries than currentPage.
		if (this.pages.size() > this.currentPage) {
			((BasePageView) this.pages.get(this.currentPage)).onPause();
		}
		// Unpauses the fetcher, tells its pending tasks to exit early and flushes its cache.
		// onResume turns exit-early off again.
		imageFetcher.setPauseWork(false);
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (this.pages.size() > this.currentPage) {
			((BasePageView) this.pages.get(this.currentPage)).onResume();
		}
		imageFetcher.setExitTasksEarly(false);

		super.onResume();
	}

	@Override
	protected void onStop() {
		// Passes onPause, not onStop, to the page, so a page can receive onPause twice when onStop
		// follows onPause.
		if (this.pages.size() > this.currentPage) {
			((BasePageView) this.pages.get(this.currentPage)).onPause();
		}
		// Clears the fetcher's cache on every stop.
		imageFetcher.clearCache();
		super.onStop();
	}

}
