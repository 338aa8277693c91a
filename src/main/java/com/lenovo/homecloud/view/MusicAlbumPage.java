/*
 * Shows the music albums under a bookmark as a paged list, with MusicAlbumAdapter rows and
 * MusicAlbumItemClickListener opening an album. Loading goes through
 * MediaRequestFactory.newAlbumRequest, and filterItems appends each page of results to items. A
 * MediaChangeReceiver registered in init sets needRefresh on the music refresh broadcast, and
 * onResume then clears items and reloads from the first page. Row play buttons go through
 * PlayTypeClickListener, whose loads report to PlaybackLoadListener through loadCallback.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.LoadTask;
import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.pictures.loader.ImageLoader;
import com.lenovo.homecloud.pictures.loader.ImageLoaderConfig;
import com.pv.twonky.mediacontrol.Bookmark;

import java.util.ArrayList;

public class MusicAlbumPage extends AbstractMediaListView {

    /**
     * Raw list of loaded rows, shared with the adapter and the click listeners, which cast its
     * elements to TransferTask.
     */
    ArrayList items = new ArrayList();

    private BroadcastReceiver refreshReceiver = new MediaChangeReceiver(this);

    private ImageLoaderConfig pictureManager;

    ImageLoader pictureLoader;

    LoadTask loadTask;

    /**
     * Menu bar height recorded by the adapter and used in its scroll offset.
     */
    int menuBarHeight;

    /**
     * Row whose menu was last toggled; the adapter collapses it when another row's menu is opened.
     */
    int selectedPosition;

    /**
     * View id of the last play button clicked; PlaybackLoadListener uses it to choose local
     * playback or play-to-renderer.
     */
    int lastClickedId;

    /**
     * Created during field initialization; setupAdapter hands it to the adapter, which stores it
     * back into this field.
     */
    View.OnClickListener menuClickListener = new PlayTypeClickListener(this);

    PlayControl playControl;

    public MusicAlbumPage(Context context, Bookmark mark, PlayControl controller) {
        super(context, mark);
        playControl = controller;
        // init runs before setupAdapter, so the receiver and item click listener are in place
        // before the adapter is attached.
        init();
        setupAdapter();
    }

    private void setupAdapter() {
        pictureManager = ImageLoaderConfig.getInstance(getContext());
        pictureLoader = ImageLoader.getInstance();
        pictureLoader.setConfig(pictureManager);
        adapter = new MusicAlbumAdapter(this, menuClickListener);
        listView.setAdapter(adapter);
    }

    @Override
    ArrayList filterItems(ArrayList array) {
        // Each call appends, so items grows page by page until onResume clears it.
        items.addAll(array);
        return items;
    }

    @Override
    protected void init() {
        super.init();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppPaths.musicRefreshAction);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        getContext().registerReceiver(refreshReceiver, filter);

        listView.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new MusicAlbumItemClickListener(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 with RESULT_OK plays the returned "media_play_list" bookmarks on the
            // renderer given by "bookmark"; any other result only logs.
            case 1:
                if (Activity.RESULT_OK == resultCode) {
                    ArrayList<String> playLists = data.getStringArrayListExtra("media_play_list");
                    String bm = data.getStringExtra("bookmark");
                    playControl.playToRendererList(bm, playLists, getContext(), 1);
                } else {
                    Log.e("MusicAlbumPage", "get default rendener mark error!!!");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        if (needRefresh) {
            // Paging is reset and items cleared before loadNextPage, so the reload starts from the
            // first page into an empty list.
            resetPaging();
            items.clear();
            loadNextPage();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // A load still running is cancelled when the page pauses.
        if (loadTask != null) {

            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(refreshReceiver);
        if (pictureLoader != null) {
            // The loader is released once and set to null, so a second onDestroy skips this block.
            pictureLoader.release();
            pictureLoader = null;
            pictureManager = null;
        }
        super.onDestroy();
    }

    BrowseListener loadCallback = new PlaybackLoadListener(this);

    @Override
    void loadNextPage() {
        boolean isSameWifi = SessionState.isOnSameNetwork(getContext());
        // loadTask keeps the request so onPause can cancel it; resultListener, bookmark and
        // itemCount come from the base class.
        loadTask = MediaRequestFactory.getInstance().newAlbumRequest(resultListener, bookmark, itemCount, isSameWifi);
    }

}
