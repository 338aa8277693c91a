/*
 * Two-column grid page of video albums. init builds the adapter over the shared items list,
 * registers the refresh receiver and inflates the grid. The helper listener classes keep this view
 * and read or write its package-private fields. RefreshReceiver sets needRefresh, onResume then
 * calls reload, and AlbumLoadListener appends the results to items. onPause cancels a running
 * request, and onDestroy unregisters the receiver that init registered.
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
import android.widget.GridView;
import android.widget.ImageView;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.VideoAlbumAdapter;
import com.lenovo.homecloud.browse.BrowseListener;
import com.lenovo.homecloud.browse.LoadTask;
import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.TransferTask;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;
import com.pv.twonky.mediacontrol.Bookmark;

import java.util.ArrayList;

public class VideoAlbumView extends BasePageView {
    
    /**
     * Album container that reload passes to every album request.
     */
    private Bookmark bookmark;

    private ImageFetcher imageFetcher;

    private GridView gridView;

    ImageView emptyView;

    protected MediaLoading loadingView;

    protected OnTextSelectedListener callback;

    VideoAlbumAdapter adapter;
    
    PlayControl playControl;
    
    /**
     * The adapter built in init holds this same list, so it must be changed in place (addAll,
     * clear), never replaced.
     */
    ArrayList<TransferTask> items = new ArrayList<TransferTask>();
    
    /**
     * Latest request from reload or the play button; onPause cancels it only while RUNNING.
     */
    LoadTask loadTask;

    /**
     * Field initializers run before the constructor body, so these listeners and refreshReceiver
     * already exist when the constructor calls init.
     */
    BrowseListener loadListener = new AlbumLoadListener(this);

    AdapterView.OnItemClickListener itemClickListener =  new AlbumItemClickListener(this);

    BrowseListener playListener = new AlbumPlayListener(this);

    private View.OnClickListener clickListener = new AlbumPlayClickListener(this);
    
    public VideoAlbumView(Context context, Bookmark bookmark, ImageFetcher imageFetcher,
            PlayControl playControl, OnTextSelectedListener callback) {
        super(context);
        this.bookmark = bookmark;
        this.imageFetcher = imageFetcher;
        this.playControl = playControl;
        this.callback = callback;
        // init needs imageFetcher, set just above, for the loading image and the adapter.
        this.init();
    }
    
    /**
     * Starts an asynchronous album request for bookmark; isOnSameNetwork is read again on every
     * call.
     */
    private void reload() {
        boolean isOnSameNetwork = SessionState.isOnSameNetwork(getContext());
        loadTask = MediaRequestFactory.getInstance().newAlbumRequest(loadListener,
                bookmark, -1, isOnSameNetwork);
    }
    
    private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);

    @Override
    protected void init() {
        super.init();
        imageFetcher.setLoadingImage(R.drawable.video_ablum_default);
        adapter = new VideoAlbumAdapter(getContext(), items, imageFetcher, clickListener);

        // The matching unregisterReceiver call is in onDestroy.
        IntentFilter intentf = new IntentFilter();
        intentf.addAction(AppPaths.videoRefreshAction);
        getContext().registerReceiver(refreshReceiver, intentf);//注册

        // Inflates picture_grid with this view as parent; the lookups below rely on that layout's
        // ids.
        this.inflate(getContext(), R.layout.picture_grid, this);
        gridView = (GridView) this.findViewById(R.id.picture_grid);
        emptyView = (ImageView) this.findViewById(R.id.picture_grid_empty);
        loadingView = (MediaLoading) this.findViewById(R.id.loading_layout);
        gridView.setNumColumns(2);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Request code 1 returns a renderer bookmark and a play list as extras, and both go to
        // playToRendererList.
        case 1:
                if (Activity.RESULT_OK == resultCode) {
                    ArrayList<String> arrayValue = data.getStringArrayListExtra("media_play_list");
                    String mark = data.getStringExtra("bookmark");
                    playControl.playToRendererList(mark, arrayValue, getContext(), 2);
                } else {
                    Log.e("VideoAlbumPage", "get default rendener mark error!!!");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        FileLog.error("VideoAlbumPage", "onResume");
        // reload is started and then items is emptied, since AlbumLoadListener only appends.
        if (needRefresh) {
            FileLog.error("VideoAlbumPage", "mNeedRefresh");
            reload();
            items.clear();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Only a RUNNING task is cancelled; cancel(true) allows interrupting its thread.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        super.onPause();
    }

    
    @Override
    public void onDestroy() {
        // Undoes the registerListener call made by AlbumLoadListener on a successful load.
        unregisterListener();
        getContext().unregisterReceiver(refreshReceiver);//cancel register broadcast
        super.onDestroy();
    }

}
