/*
 * Paged list of all videos that also drives delete, share and download through helper classes.
 * Delete: confirmDelete's listener sets pendingAction and asks for the item's physical path, then
 * VideoNetCallback deletes the file and, with DeleteHandler, removes the row. Share:
 * handleFileSelection shares a cached copy or downloads it first via confirmShare and
 * startDownload. DownloadProgressReceiver follows that download's progress, and
 * VideoDownloadCancelListener cancels it. onResume reloads from the first page when needRefresh is
 * set.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.AdapterView;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.LoadTask;
import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.dialog.NotificationDialogHelper;
import com.lenovo.homecloud.dialog.ShareCircleProgressDialog;
import com.lenovo.homecloud.network.ExtendedMessageListener;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;
import com.pv.twonky.mediacontrol.Bookmark;

import java.io.File;
import java.util.ArrayList;

public class VideoAllView extends AbstractMediaListView {

    private final String logTag = "VideoAllPage";

    /**
     * Set by loadNextPage; onPause cancels it only while RUNNING.
     */
    private LoadTask loadTask;

    /**
     * Grows page by page through filterItems; VideoItemClickListener sends the whole list to the
     * player.
     */
    ArrayList<MediaDataM> items = new ArrayList<MediaDataM>();

    AdapterView.OnItemClickListener itemClickListener  = new VideoItemClickListener(this);

    /**
     * Polls for the end of a delete; onDestroy removes its pending messages.
     */
    DeleteHandler handler = new DeleteHandler(this);

    public PlayControl playControl;

    ExtendedMessageListener netCallback = new VideoNetCallback(this);

    ImageFetcher imageFetcher;

    CircleProgressDialog waitDialog;

    ShareCircleProgressDialog downloadDialog;

    /**
     * At most one is registered at a time, because releaseDownloadReceiver drops the old one
     * before each download and on destroy.
     */
    DownloadProgressReceiver downloadReceiver;

    /**
     * Menu id telling VideoNetCallback what to do with the next path reply: download, delete or
     * share.
     */
    int pendingAction;

    /**
     * Row removed from items once a delete finishes; read by VideoNetCallback and DeleteHandler.
     */
    int deletePosition;

    public VideoAllView(Context context, Bookmark bookmark,  PlayControl playControl, ImageFetcher imageFetcher) {
        super(context, bookmark);
        this.playControl = playControl;
        this.imageFetcher = imageFetcher;
        this.init();
    }

    @Override
    ArrayList filterItems(ArrayList arrayList) {
        items.addAll(arrayList);
        return items;
    }

    @Override
    protected void init() {
        super.init();
        imageFetcher.setLoadingImage(R.drawable.video_default);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new VideoListAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * The position is captured in the listener, so items must not shift between showing the dialog
     * and the click.
     */
    public void confirmDelete( int position){
        ConfirmCancelDialogHelper dialogHelper = new ConfirmCancelDialogHelper(getContext(),R.string.menu_list_delete,R.string.delete_video);
        dialogHelper.showWithPositiveListener(new VideoDeleteConfirmListener(this, dialogHelper, position));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Plays rendererMark and mediaMark whatever the request or result code.
        playControl.playToRenderer(rendererMark, mediaMark, getContext(), 2);
    }

    public void shareFile(String content, String mediaPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null or empty path shares plain text only. A path that is not an existing file leaves
        // the type unset and attaches no stream.
        if (mediaPath == null || mediaPath.equals("")) {
            intent.setType("text/plain");// 纯文本
        } else {
            File f = new File(mediaPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("video/*");
                // The local cached copy is attached as a file Uri stream.
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.menu_list_share));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.menu_list_share)));

    }


    /**
     * Asks before downloading a file to share; the positive button reaches startDownload through
     * ShareConfirmListener.
     */
    public void confirmShare(String fileName, String url, String fileSize){
        ConfirmCancelDialogHelper dialogHelper = new ConfirmCancelDialogHelper(getContext(), R.string.init_alert, R.string.share_in_internet_info);
        dialogHelper.showWithPositiveListener(new ShareConfirmListener(this, dialogHelper, fileName, url, fileSize));
    }

    final void startDownload(String fileName, final String url, String fileSize){
        // The cancelable dialog starts at "0%", and cancelling it calls cancelDownload with this
        // url.
        downloadDialog = ShareCircleProgressDialog.showShareCircleDialog(getContext(),getContext().getString(R.string.share_progress_info, "0%"), true,
                new VideoDownloadCancelListener(this, url));
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.lenovo.homecloud.TaskDownLoadProgressReceiver");
        // Drops a receiver left from an earlier download before registering a new one.
        releaseDownloadReceiver();
        downloadReceiver = new DownloadProgressReceiver(this);
        getContext().registerReceiver(downloadReceiver, intentfilter);


        TransferRecord record = new TransferRecord();
        record.setFileName(fileName);
        // fileSize must be a decimal byte count; otherwise parseLong throws NumberFormatException.
        record.setFileSize(Long.parseLong(fileSize));
        // VideoDownloadCancelListener passes the same 6 to cancelDownload.
        record.setTaskType(6);
        record.setPause("1");
        record.setTransferredBytes(0);
        // The url is stored in the file path field. The cancel listener passes this same url
        // to cancelDownload.
        record.setFilePath(url);
        // Queues the download with the task service; progress comes back through the broadcast
        // registered above.
        SessionState.taskService.addDownload(record);

    }

    final void handleFileSelection(String url, String fileSize) {
        // The name is the text after the last slash: "/media/a/clip.mp4" gives "clip.mp4", and a
        // url with no slash is used whole.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        File shareFile = new File(AppPaths.shareCacheDir + File.separator + fileName);
        // A copy already in the share cache is shared at once, with empty text.
        if (shareFile.exists()){
            shareFile("",AppPaths.shareCacheDir + File.separator
                    + fileName);
        } else {
            //download file from server
            boolean sizeMore = Long.parseLong(fileSize) / 1.048576E06 > 10.0;
            if (sizeMore){
                confirmShare(fileName, url, fileSize);
            } else {
                int netType =  ((BeaconApplication)getContext().getApplicationContext()).getNetType();
                // Net type 1 downloads small files without asking; any other type asks first.
                if (netType == 1){
                    startDownload(fileName, url, fileSize);
                } else {
                    confirmShare(fileName, url, fileSize);
                }
            }
        }
    }




    @Override
    public void onResume() {
        FileLog.error(logTag, "onResume");
        if(needRefresh){
            FileLog.error(logTag, "mNeedRefresh");
            // Paging restarts and the accumulated items are dropped before the first page is
            // requested again.
            resetPaging();
            items.clear();
            loadNextPage();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops pending delete polls so none run after destroy.
        handler.removeMessages(0);
        releaseDownloadReceiver();
        super.onDestroy();
    }

    private void releaseDownloadReceiver() {
        if (downloadReceiver != null) {
            try {
                getContext().unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException e) {
                // Already unregistered.
            }
            downloadReceiver = null;
        }
    }

    @Override
    public void loadNextPage() {
        boolean isOnSameNetwork = SessionState.isOnSameNetwork(getContext());
        // Results go to the base class's resultListener; loadTask keeps the request so onPause can
        // cancel it.
        loadTask = MediaRequestFactory.getInstance().newMediaRequest(resultListener, bookmark,
                itemCount, isOnSameNetwork);
    }

    /**
     * Only shows the can't-share notice.
     */
    public void showCannotShareNotice(){
        // Single-button notice whose button only closes it.
        NotificationDialogHelper notifyDialog = new NotificationDialogHelper(getContext(), R.string.init_alert,R.string.can_not_share,R.string.i_see);
        notifyDialog.showWithListener(new DialogDismissListener2(this,notifyDialog));

    }


    @Override
    public void onShow() {
        super.onShow();
    }
}
