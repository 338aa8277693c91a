/*
 * Shows a paged artist list for a bookmark and plays an artist's tracks locally or on a renderer.
 * Each loaded page is appended to artistItems through filterItems, and the play listener reads
 * that list by row position. A refresh broadcast only sets needRefresh, and the reload happens on
 * the next onResume. Paging and play requests both store their task in loadTask, so onPause
 * cancels whichever started last.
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
import com.lenovo.homecloud.content.TransferTask;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.pictures.loader.ImageLoader;
import com.lenovo.homecloud.pictures.loader.ImageLoaderConfig;
import com.pv.twonky.mediacontrol.Bookmark;

import java.util.ArrayList;

public class ArtistListPage extends AbstractMediaListView {
    private ImageLoaderConfig pictureManager;
    int menuBarHeight;
    /**
     * Grows across pages, and row positions index into it, so it must be cleared before a reload
     * restarts paging.
     */
    ArrayList<TransferTask> artistItems = new ArrayList<TransferTask>();
    private BroadcastReceiver refreshReceiver = new RefreshBroadcastReceiver(this);
    AdapterView.OnItemClickListener itemClickListener = new ArtistItemClickListener(this);
    private View.OnClickListener playClickListener = new ArtistPlayClickListener(this);
    BrowseListener taskCallback = new ArtistTaskCallback(this);
    ImageLoader pictureLoader;
    int selectedPosition;
    PlayControl playControl;
    LoadTask loadTask;
    /**
     * Set by the play listener before its request, so ArtistTaskCallback can tell play from
     * play-to when the results arrive.
     */
    int clickedViewId;

    public ArtistListPage(Context context, Bookmark bookmark, PlayControl playControl) {
        super(context, bookmark);
        // init must run before setupAdapter, which sets the adapter on listView. playControl is
        // still null during both.
        init();
        setupAdapter();
        this.playControl = playControl;
    }

    private void setupAdapter() {
        pictureManager = ImageLoaderConfig.getInstance(getContext());
        pictureLoader = ImageLoader.getInstance();
        pictureLoader.setConfig(pictureManager);
        adapter = new ArtistAdapter(this, playClickListener);
        listView.setAdapter(adapter);
    }

    /**
     * Appends rather than replaces, so the returned list holds every page loaded since the last
     * clear.
     */
    @Override
    ArrayList filterItems(ArrayList items) {
        artistItems.addAll(items);
        return artistItems;
    }

    @Override
    protected void init() {
        super.init();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppPaths.musicRefreshAction);
        getContext().registerReceiver(refreshReceiver, filter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> list;
        String rendererMark;
        // Request code 1 is the only one handled. On success the extras give the track list and
        // the renderer bookmark string, and both are passed to playControl.
        switch (requestCode) {
            case 1:
                if (Activity.RESULT_OK == resultCode) {
                    list = data.getStringArrayListExtra("media_play_list");
                    rendererMark = data.getStringExtra("bookmark");
                    playControl.playToRendererList(rendererMark, list, getContext(), 1);
                } else {
                    Log.e("ArtistListPage", "get default rendener mark error!!!");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        if (needRefresh) {
            // Paging is reset and the list cleared before loading; otherwise filterItems would
            // append the first page again after the old rows.
            resetPaging();
            artistItems.clear();
            loadNextPage();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Only a running task is cancelled. A finished or pending one is left alone.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in init. pictureLoader is released and both loader fields are
        // nulled, so a repeat call skips the release.
        getContext().unregisterReceiver(refreshReceiver);
        if (pictureLoader != null) {
            pictureLoader.release();
            pictureLoader = null;
            pictureManager = null;
        }
        super.onDestroy();
    }

    @Override
    void loadNextPage() {
        boolean isSameNet = SessionState.isOnSameNetwork(getContext());
        // Builds the next request from the inherited itemCount and whether the device shares the
        // network. Results go to resultListener.
        loadTask = MediaRequestFactory.getInstance().newAlbumRequest(resultListener, bookmark, itemCount, isSameNet);
    }
}
