/*
 * Browses pictures in three page views held in a ViewPager, with a tab row above it that selects a
 * page. When SessionState reports the same network, the pages are built over content bookmarks
 * from JsonKeys; otherwise well-known bookmarks are used. A single ImageFetcher with cache name
 * "image" and size 160 is shared by every page and closed in onDestroy. Clicks on the tabs and the
 * left button go to onClick, while request-code-1 results and onResume go to the page at
 * currentPage.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lenovo.homecloud.browse.JsonKeys;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.pictures.cache.CacheUtils;
import com.lenovo.homecloud.pictures.uitls.ImageCache.ImageCacheParams;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;
import com.lenovo.homecloud.view.BasePageView;
import com.lenovo.homecloud.view.PictureAlbumView;
import com.lenovo.homecloud.view.PictureAllPage;
import com.lenovo.homecloud.view.PictureTimeAlbumPage;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.WellKnownBookmark;

import java.util.ArrayList;
import java.util.List;

public class PictureTabActivity extends BaseActivity {
    TextView tabAll;
    TextView tabPhoto;
    TextView tabTime;
    int currentPage = 0;
    List pages;
    private ViewPager viewPager;
    private String bookmarkId;
    private ImageFetcher imageFetcher;
    private String tag = "PictureTabActivity";

    /**
     * The bookmark is read from the "bookmark" extra and only logged here.
     */
    private void initData() {
        currentPage = 0;
        bookmarkId = getIntent().getStringExtra("bookmark");
        Log.d(tag, "initData() bookmark = " + this.bookmarkId);
    }
    
    /**
     * The fetcher has to exist before initPages, since each page receives it; the tabs are looked
     * up before the pager gets its listener and adapter.
     */
    private void initPager() {
        ImageCacheParams cacheParams = new ImageCacheParams(getApplicationContext(), "image");
        cacheParams.setMemCacheSizePercent(0.25f);

        imageFetcher = new ImageFetcher(getApplicationContext(), 160);
        imageFetcher.setLoadingImage(R.drawable.picture_default);
        imageFetcher.addImageCache(cacheParams);

        // Set up ViewPager and backing adapter
        initPages();

        initTabs();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(new PictureTabPageChangeListener(this));
        viewPager.setAdapter(new PictureTabPagerAdapter(this, pages));
        viewPager.setCurrentItem(currentPage);

        // select the default tab
        tabPhoto.setSelected(true);
    }

    private void initTabs() {
        // get the view from layout file
        tabAll = (TextView) findViewById(R.id.tab_all);
        tabPhoto = (TextView) findViewById(R.id.tab_photo);
        tabTime = (TextView) findViewById(R.id.tab_time);
        // add click listener
        tabAll.setOnClickListener(this);
        tabPhoto.setOnClickListener(this);
        tabTime.setOnClickListener(this);
    }

    // add page to page list. local or remote
    private void initPages() {
        pages = new ArrayList();

        if (SessionState.isOnSameNetwork(getApplicationContext())) {
            pages.add(new PictureAlbumView(this, Bookmark
                    .toBookmark(JsonKeys.pictureTimelineId), imageFetcher,playControl));
            pages.add(new PictureTimeAlbumPage(this, Bookmark
                    .toBookmark(JsonKeys.pictureFoldersId), imageFetcher,playControl));
            pages.add(new PictureAllPage(this, Bookmark
                    .toBookmark(JsonKeys.picturesAllId), imageFetcher));
        } else {
            pages.add(new PictureAlbumView(this, WellKnownBookmark.PICTURES_ALBUMS,
                    imageFetcher, playControl));
            pages.add(new PictureTimeAlbumPage(this, WellKnownBookmark.PICTURES_DATE,
                    imageFetcher, playControl));
            pages.add(new PictureAllPage(this,
                    WellKnownBookmark.PICTURES_ALL, imageFetcher));
        }
    }

    /**
     * Only request code 1 with RESULT_OK reaches the current page; a failed code-1 result is
     * logged, and any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1: {// 设置当前默认的播放地址
            if (RESULT_OK == resultCode) {
                ((BasePageView) pages.get(currentPage)).onActivityResult(
                        requestCode, resultCode, data);
            } else {
                Log.e(tag, "get default rendener mark error!!!");
            }
            break;
        }
        default:
            break;

        }
    }

    /**
     * Back closes an open drawer first and finishes only when it is already closed.
     */
    @Override
    public void onBackPressed() {
        if (slidingDrawer.isOpened()) {
            slidingDrawer.animateClose();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tab_photo:
            viewPager.setCurrentItem(0);
            break;
        case R.id.tab_time:
            viewPager.setCurrentItem(1);
            break;
        case R.id.tab_all:
            viewPager.setCurrentItem(2);
            break;
        case R.id.left_button:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_picture);
        setupTitleBar(getString(R.string.picture),
                R.drawable.back_button_selector, 0);
        initData();
        initPager();
    }

    /**
     * Each page is destroyed before super.onDestroy; the shared cache is closed last.
     */
    @Override
    public void onDestroy() {
        for (Object page : pages) {
            ((BasePageView) page).onDestroy();
        }
        super.onDestroy();
        imageFetcher.closeCache();
    }
    
    /**
     * The cache is flushed before it is cleared.
     */
    @Override
    public void onLowMemory() {
        FileLog.error("PictureTabActivity", "onLowMemory");
        imageFetcher.flushCache();
        imageFetcher.clearCache();
        super.onLowMemory();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    /**
     * The current page is resumed only when currentPage is within the list.
     */
    @Override
    public void onResume() {
        if (pages.size() > currentPage)
            ((BasePageView) pages.get(currentPage)).onResume();
        super.onResume();
        CacheUtils.getCacheDirectory(this);
        imageFetcher.setExitTasksEarly(false);
    }
    
    /**
     * The fetcher cache is cleared every time the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        imageFetcher.clearCache();
    }
}
