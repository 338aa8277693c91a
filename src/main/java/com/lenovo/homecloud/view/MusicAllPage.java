/*
 * Shows all songs under a bookmark as a paged list through MusicListAdapter, and
 * SongItemClickListener enqueues songs on tap. Loading goes through
 * MediaRequestFactory.newMediaRequest, filterItems appends each page to items, and onResume clears
 * and reloads when needRefresh is set. To share a song, playOrDownload shares a cached copy at
 * once or starts a download. confirmShare asks the user first for large files or when not on
 * Wi-Fi. downloadFile queues a TransferRecord with the task service and registers a
 * TaskProgressReceiver for progress. Delete and share confirmations run through dialog helpers
 * whose listener classes call back into this page.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.LoadTask;
import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.dialog.NotificationDialogHelper;
import com.lenovo.homecloud.dialog.ShareCircleProgressDialog;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.ExtendedMessageListener;
import com.pv.twonky.mediacontrol.Bookmark;

import java.io.File;
import java.util.ArrayList;

public class MusicAllPage extends AbstractMediaListView {

    /**
     * Raw list of loaded songs; SongItemClickListener casts its elements to MediaDataM.
     */
    ArrayList items = new ArrayList();

    int selectedPosition = 0;

    private LoadTask loadTask;

    int pendingAction;

    int pendingPosition;

    TaskProgressReceiver downloadReceiver;

    CircleProgressDialog waitDialog;

    String keyword;

    ShareCircleProgressDialog downloadDialog;

    AdapterView.OnItemClickListener itemClickListener = new SongItemClickListener(this);

    ExtendedMessageListener loadListener = new MusicOperationCallback(this);

    DeleteResultHandler messageHandler = new DeleteResultHandler(this);

    PlayControl playControl;

    public MusicAllPage(Context context, Bookmark mark, PlayControl controller) {
        super(context, mark);
        playControl = controller;
        init();
    }

    /**
     * The only writer of keyword shown here; onKeywordChanged calls it before redrawing the list.
     */
    private synchronized String setKeyword(String s) {
        keyword = s;
        return keyword;
    }

    final void playOrDownload(String url, String size) {
        // Example: "a/b/song.mp3" gives "song.mp3", the name looked up in AppPaths.shareCacheDir.
        // A url with no slash gives lastIndexOf -1, so the whole string is used.
        String path = url.substring(url.lastIndexOf("/") + 1);
        // An already cached file is shared straight away with empty text.
        if (new File(AppPaths.shareCacheDir + File.separator + path).exists()) {
            shareSong("", AppPaths.shareCacheDir + File.separator + path);
        } else {
            // size in megabytes
            double fileSize = Long.parseLong(size) / 1.048576E06;
            // Example: size "20971520" is 20971520 / 1048576 = 20 MB, over 10, so the user is
            // asked first. At 10 MB or less the download starts at once on Wi-Fi and is confirmed
            // on any other network. size must parse as a long or parseLong throws
            // NumberFormatException.
            if (fileSize > 10) {
                confirmShare(path, url, size);
            } else {
                if (((BeaconApplication)getContext().getApplicationContext()).getNetType() == ConnectivityManager.TYPE_WIFI) {
                    downloadFile(path, url, size);
                } else {
                    confirmShare(path, url, size);
                }
            }
        }
    }

    final void downloadFile(String fileName, String url, String size) {
        // The progress dialog starts at "0%", and its cancel listener receives the url being
        // downloaded.
        downloadDialog = ShareCircleProgressDialog.showShareCircleDialog(getContext(),
                        getContext().getString(R.string.share_progress_info, "0%"), true, new DownloadCancelListener(this, url));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.homecloud.TaskDownLoadProgressReceiver");
        downloadReceiver = new TaskProgressReceiver(this);
        // The receiver is registered before the download is queued, so progress broadcasts sent
        // right after queuing are received; it is kept in downloadReceiver.
        getContext().registerReceiver(downloadReceiver, filter);
        // The file name holds the cache file name and the file path holds the URL. The
        // task type of 6 and pause "1" are passed as given.
        TransferRecord record = new TransferRecord();
        record.setFileName(fileName);
        record.setFileSize(Long.parseLong(size));
        record.setTaskType(6);
        record.setPause("1");
        record.setTransferredBytes(0L);
        record.setFilePath(url);
        // The record is handed to the task service held by SessionState.
        SessionState.taskService.addDownload(record);
    }

    @Override
    ArrayList filterItems(ArrayList items) {
        this.items.addAll(items);
        return this.items;
    }

    @Override
    protected void init() {
        super.init();
        // The page stops focus reaching its descendants.
        this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new MusicListAdapter(this);
        listView.setAdapter(adapter);
    }

    public void showDeleteDialog(int position) {
        ConfirmCancelDialogHelper dialogHelper = new ConfirmCancelDialogHelper(getContext(), R.string.menu_list_delete,
                        R.string.delete_audio);
        // DeleteItemClickListener receives the helper and the row position to delete once the user
        // confirms.
        dialogHelper.showWithPositiveListener(new DeleteItemClickListener(this, dialogHelper, position));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its code, starts renderer playback with rendererMark and
        // mediaMark.
        playControl.playToRenderer(rendererMark, mediaMark, getContext(), 1);
    }

    public void onKeywordChanged(String key) {
        // The keyword is stored first, then the adapter is redrawn; the adapter may be null before
        // init has run.
        setKeyword(key);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void shareSong(String content, String filePath) {
        Intent it = new Intent(Intent.ACTION_SEND);
        // A null or empty filePath shares text only; a filePath naming an existing file is
        // attached as an audio stream.
        if (filePath == null || filePath.equals("")) {
            it.setType("text/plain");
        } else {
            File file = new File(filePath);
            // A path that does not name an existing regular file leaves the intent with no type or
            // stream.
            if (file != null && file.exists() && file.isFile()) {
                it.setType("audio/*");
                Uri uri = Uri.fromFile(file);
                it.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }

        it.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.menu_list_share)); // 选择分享方式时的标题
        it.putExtra(Intent.EXTRA_TEXT, content); // 分享的内容
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(Intent.createChooser(it, getContext().getString(R.string.menu_list_share)));
    }

    public void confirmShare(String fileName, String url, String size) {
        final ConfirmCancelDialogHelper dialogHelper = new ConfirmCancelDialogHelper(getContext(), R.string.init_alert,
                        R.string.share_in_internet_info);
        // ShareChoiceClickListener receives the file name, url and size, and acts once the user
        // confirms.
        dialogHelper.showWithPositiveListener(new ShareChoiceClickListener(this, dialogHelper, fileName, url, size));
    }

    @Override
    public void onResume() {
        FileLog.error("MusicAllPage", "onResume");
        if (needRefresh) {
            FileLog.error("MusicAllPage", "mNeedRefresh");
            resetPaging();
            items.clear();
            loadNextPage();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (loadTask != null) {

            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pending messages with what 0 are removed and the handler dropped before the base
        // teardown.
        messageHandler.removeMessages(0);
        messageHandler = null;
        super.onDestroy();
    }

    @Override
    void loadNextPage() {
        boolean isSameWifi = SessionState.isOnSameNetwork(getContext());
        // loadTask keeps the request so onPause can cancel it.
        loadTask = MediaRequestFactory.getInstance().newMediaRequest(resultListener, bookmark, itemCount, isSameWifi);
    }

    public void showCannotShareNotice() {
        NotificationDialogHelper notifyDialog = new NotificationDialogHelper(getContext(), R.string.init_alert, R.string.can_not_share,
                R.string.i_see);
        // DialogDismissClickListener receives the helper so it can close the notice.
        notifyDialog.showWithListener(new DialogDismissClickListener(this, notifyDialog));
    }
}
