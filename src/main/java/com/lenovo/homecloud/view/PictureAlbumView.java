/*
 * Two-column grid page listing the picture albums under one bookmark. When needRefresh is set,
 * onResume starts an album request through MediaRequestFactory. PictureLoadCallback appends the
 * results to the shared items list behind AlbumAdapter, and tapping a cell opens that album
 * through PictureItemClickListener. onPause cancels a running request, and onActivityResult passes
 * a chosen renderer and play list to PlayControl. The listeners are field initializers, so they
 * exist before the constructor body calls init and setupGrid.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lenovo.homecloud.AlbumAdapter;
import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.LoadTask;
import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.content.TransferTask;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;
import com.pv.twonky.mediacontrol.Bookmark;

import java.util.ArrayList;

public class PictureAlbumView extends BasePageView {

    private Bookmark bookmark;
    private ImageFetcher imageFetcher;
    PlayControl playControl;

    LoadTask loadTask;
    AlbumAdapter adapter;
    private GridView gridView;
    /**
     * Shared by reference with AlbumAdapter and appended to by PictureLoadCallback; cleared on
     * each refresh.
     */
    ArrayList<TransferTask> items = new ArrayList<TransferTask>();
    ImageView emptyImage;
    MediaLoading loadingView;

    BrowseListener loadCallback = new PictureLoadCallback(this);
    AdapterView.OnItemClickListener itemClickListener = new PictureItemClickListener(
            this);
    BrowseListener playListener = new PictureAlbumCallback(this);

    private View.OnClickListener itemActionListener = new PictureAlbumClickListener(
            this);

    public PictureAlbumView(Context context, Bookmark bookmark,
            ImageFetcher fetcher, PlayControl control) {
        super(context);
        this.bookmark = bookmark;
        this.imageFetcher = fetcher;
        this.playControl = control;
        // init must run before setupGrid, which uses the gridView that init finds.
        init();
        setupGrid();
    }

    private void loadAlbum() {
        boolean onSameNetwork = SessionState.isOnSameNetwork(getContext());
        // Requests from offset 0; the task is kept so onPause can cancel it.
        loadTask = MediaRequestFactory.getInstance().newAlbumRequest(
                loadCallback, bookmark, 0, onSameNetwork);
    }

    private void setupGrid() {
        int w = ((BeaconApplication) getContext().getApplicationContext())
                .getScreenWidth();
        int h = getContext().getResources().getDimensionPixelSize(
                R.dimen.common_content_margin);
        // Cell size is (screen width − 2 × margin) / 2 plus the shadow dimension; e.g. width 1080
        // and margin 24 give (1080 − 48) / 2 = 516, plus the shadow pixels.
        adapter = new AlbumAdapter(getContext(), items, imageFetcher, (w - h
                * 2)
                / 2
                + getContext().getResources().getDimensionPixelSize(
                        R.dimen.media_time_line_bg_shadow), itemActionListener);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void init() {
        super.init();
        // The page takes focus ahead of its children, so grid cells do not get focus first.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        inflate(getContext(), R.layout.picture_grid, this);
        gridView = (GridView) findViewById(R.id.picture_grid);
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(itemClickListener);
        emptyImage = (ImageView) findViewById(R.id.picture_grid_empty);
        loadingView = (MediaLoading) findViewById(R.id.loading_layout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> mediaPlayList;
        String rendererMark;
        switch (requestCode) {
        // Request code 1 with RESULT_OK plays the returned "media_play_list" to the renderer named
        // by the "bookmark" extra; any other result only logs.
        case 1:
            if (Activity.RESULT_OK == resultCode) {
                mediaPlayList = data
                        .getStringArrayListExtra("media_play_list");
                rendererMark = data.getStringExtra("bookmark");
                this.playControl.playToRendererList(rendererMark,
                        mediaPlayList, getContext(), 3);
            } else {
                Log.e("PictureAlbumPage", "get default rendener mark error!!!");
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        // Reloads only while needRefresh is set; when it is clear, nothing runs here, including
        // super.onResume. The flag is cleared only by a successful load, so a failed load is
        // retried on the next resume.
        if (needRefresh) {
            FileLog.error("PictureAlbumPage", "onResume");
            if (needRefresh) {
                FileLog.error("PictureAlbumPage", "mNeedRefresh");
                loadAlbum();
                items.clear();
            }
            super.onResume();
        }
    }

    @Override
    public void onPause() {
        // Only a RUNNING task is cancelled, with interruption allowed; a pending or finished task
        // is left alone.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(true);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes the server status listener that PictureLoadCallback registers after a successful
        // load.
        unregisterListener();
        super.onDestroy();
    }
}
