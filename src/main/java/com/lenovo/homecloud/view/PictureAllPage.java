/*
 * A grid page listing all pictures under one bookmark. The constructor inflates the layout and
 * then builds the adapter over the shared items list, which PictureAllCallback fills from a browse
 * request. onResume reloads from scratch when needRefresh is set, onPause cancels a running
 * request, and onDestroy unregisters. The callback and click listener reach back into the
 * package-private fields.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.PictureListAdapter;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.LoadTask;
import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;
import com.pv.twonky.mediacontrol.Bookmark;

import java.util.ArrayList;

public class PictureAllPage extends BasePageView {
    GridView gridView;
    ImageView emptyView;
    MediaLoading loadingLayout;
    PictureListAdapter adapter;
    /**
     * Shared with the adapter and PictureAllCallback: the callback appends to it and onResume
     * clears it, so the list object itself must stay the same.
     */
    ArrayList items = new ArrayList();
    BrowseListener listener = new PictureAllCallback(this);
    AdapterView.OnItemClickListener itemClickListener = new PictureAllItemClickListener(this);
    private Bookmark bookmark;
    private ImageFetcher imageFetcher;
    private LoadTask loadTask;

    public PictureAllPage(Context context, Bookmark bookmark, ImageFetcher imageFetcher) {
        super(context);
        this.bookmark = bookmark;
        this.imageFetcher = imageFetcher;
        // init must run before setupAdapter, because setupAdapter needs gridView from the inflated
        // layout.
        init();
        setupAdapter();
    }
    
    private void setupAdapter() {
        adapter = new PictureListAdapter(getContext(), items, imageFetcher);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void init() {
        super.init();
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        inflate(getContext(), R.layout.picture_grid, this);
        gridView = (GridView) findViewById(R.id.picture_grid);
        gridView.setOnItemClickListener(itemClickListener);
        emptyView = (ImageView) findViewById(R.id.picture_grid_empty);
        loadingLayout = (MediaLoading) findViewById(R.id.loading_layout);
    }
    
    @Override
    public void onResume() {
        if (needRefresh) {
            FileLog.error("PictureAllPage", "mNeedRefresh");
            // The list is emptied and the adapter notified before the new request, so the grid
            // shows no old cells while new results are pending.
            items.clear();
            adapter.notifyDataSetChanged();
            loadPictures();
        } 
        super.onResume();
    }

    @Override
    public void onPause() {
        if (loadTask != null) {
            // Only a running task is cancelled; a finished or not yet started task is left alone.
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

    public void loadPictures() {
        boolean isLocalNetwork = SessionState.isOnSameNetwork(getContext());
        loadTask = MediaRequestFactory.getInstance().newPictureRequest(listener, bookmark, -1,
                isLocalNetwork);
    }
}
