/*
 * Lets the user choose local items to upload into a folder on the remote service. onDataLoaded
 * stores the remote folder listing, and prepareItems drops items whose names already exist there
 * unless showAllItems is set. init builds the list and restores the saved target path from the
 * settings provider. Each item's checked flag holds the selection, selectedCount mirrors it, and
 * every change is broadcast with the select-all action. The upload button or folder logo first
 * lists the target folder. onMessageReply then either opens the folder picker or runs
 * uploadSelected, and onRequestsComplete queues a transfer record per checked item and finishes
 * the activity.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.CopyOrMoveActivity;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.AlbumItem;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadView extends BasePageView implements View.OnClickListener, RequestListener{
    private ListView musicList;
    /**
     * Remote folder entries (FileListItem) set by onDataLoaded. prepareItems compares item names
     * against them, so this must be assigned before prepareItems runs.
     */
    private List folders;
    /**
     * Number of items whose isChecked() is true. The upload button is disabled while this is 0.
     */
    private int selectedCount;
    /**
     * Maps each local file name that also exists remotely to the matching FileListItem. Every
     * prepareItems call rebuilds it from scratch.
     */
    private Map itemFolderMap;
    /**
     * Task of the most recent folder listing started in onClick. LoadingCancelListener cancels it
     * when the loading dialog is cancelled.
     */
    SoapRequestTask loadTask;
    /**
     * AlbumItem rows shown in the list. It is package-visible because UploadScrollListener reads
     * thumbnails from it, and toggleSelection indexes it by list position.
     */
    List items;
    private CircleProgressDialog loadingDialog;
    ContentResolver contentResolver;
    /**
     * Remote target folder. It stays empty until loadUploadPath, the folder picker or the error
     * reset in onMessageReply sets it. onClick does nothing while it is empty.
     */
    private String uploadPath = "";
    private ImageView logoView;
    private Button uploadButton;
    private VideoUploadAdapter listAdapter;
  
    private TextView uploadToDescription;
    private TextView uploadToAddress;
    /**
     * When true, items whose names already exist in the target folder stay in the list. They are
     * still recorded in itemFolderMap.
     */
    private boolean showAllItems;
    /**
     * Set only by a folder-logo click and cleared by the next reply, so a successful listing opens
     * the picker instead of starting an upload.
     */
    private boolean waitingForPath = false;

	Context context;

	public UploadView(Context context, boolean showAllItems) {
		super(context);
		this.context = context;		
		this.showAllItems = showAllItems;
        // Without showAllItems, a loading layout fills the view until init, which removes all
        // views and inflates the real list.
        if (!showAllItems) {
            LayoutInflater.from(context).inflate(R.layout.upload_loading, this);
        }
	}

    /**
     * Copies the loaded items and matches each one against every remote folder entry by exact file
     * name, so "a.mp4" matches only "a.mp4". The nested scan costs items times entries
     * comparisons. Matches are removed only after the scan, because removing from items while
     * iterating it would throw ConcurrentModificationException.
     */
    @SuppressWarnings("unchecked")
    private void prepareItems(List<AlbumItem> result) {
        items = new ArrayList<AlbumItem>();
        itemFolderMap = new HashMap();
        // Copying into a new list means removing matches never changes the list passed in.
        items.addAll(result);

        List<AlbumItem> existingItems = new ArrayList<AlbumItem>();
        if (items != null) {
            for (AlbumItem item : (List<AlbumItem>) items) {
                for (FileListItem fileitem : (List<FileListItem>) folders) {
                    if (item.getFileName().equals(fileitem.getFileName())) {
                        existingItems.add(item);
                        itemFolderMap.put(item.getFileName(), fileitem);
                    }
                }
            }
            if (!showAllItems) {
                for (AlbumItem delItem : existingItems) {
                    items.remove(delItem);
                }
            }
        }
        // The adapter is created here, so prepareItems must run before init attaches it to the
        // ListView.
        listAdapter = new VideoUploadAdapter(this);
        contentResolver = context.getContentResolver();
    }


    /**
     * Shows where uploads will go. A path starting with "Private" is labeled private and shown as
     * is. Any other path is labeled public with every '|' removed, so "|/Video" displays as
     * "/Video". A null or empty path leaves both labels unchanged. The text views must already
     * exist, so calls are valid only after init.
     */
    private void updateUploadTarget(String path) {
         if (path!=null && !path.equals("")) {
            if (path.startsWith("Private")) {
                uploadToDescription.setText(context.getResources().getString(R.string.unvisible_to_other_users));
                uploadToAddress.setText((new StringBuilder(context.getResources().getString(R.string.upload_to)))
                        .append(context.getResources().getString(R.string.private_file_btn)).append(path)
                        .toString());
                Log.i("llx", "文字说明上传到" + context.getResources().getString(R.string.upload_to) + context.getResources().getString(R.string.private_file_btn)
                        + path);
            } else {
                uploadToDescription.setText(context.getResources().getString(R.string.visible_to_other_users));
                String temppath = path;
                if (temppath.contains("|")) {
                    temppath = temppath.replace("|", "");
                }
                uploadToAddress.setText((new StringBuilder(context.getResources().getString(R.string.upload_to)))
                        .append(context.getResources().getString(R.string.public_file_btn)).append(temppath).toString());
                Log.i("llx", "文字说明上传到" + context.getResources().getString(R.string.upload_to) + context.getResources().getString(R.string.private_file_btn)
                        + temppath);
            }

        }
    }

	/**
	 * Flips one item's check and keeps selectedCount in step. The broadcast carries the new count,
	 * with flag 0 when every item is checked and 1 otherwise. With 3 items and 2 checked, checking
	 * the third gives count 3 and flag 0. The upload button is enabled only while the count is
	 * above 0.
	 */
	final void toggleSelection(int position) {

        ((AlbumItem) items.get(position)).setChecked((!((AlbumItem) items.get(position)).isChecked()));
        if (((AlbumItem) items.get(position)).isChecked()) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        // Refreshes the rows so each checkbox shown matches its item.
        listAdapter.notifyDataSetChanged();

        Intent mIntent = new Intent("com.lenovo.homecloud.UpLoadActivity.SelectAllReciever");
        mIntent.putExtra("selectedNum", selectedCount);
        if (selectedCount == items.size()) {
            mIntent.putExtra("flag", 0);//already selected all
            allSelected = true;
        } else {
            mIntent.putExtra("flag", 1);
            allSelected = false;
        }

        if (selectedCount == 0) {
            uploadButton.setClickable(false);
            uploadButton.setEnabled(false);
            uploadButton.setTextColor(getResources().getColor(R.color.video_list));
        } else {
            uploadButton.setClickable(true);
            uploadButton.setEnabled(true);
            uploadButton.setTextColor(getResources().getColor(R.color.common_button_text_color));

        }

        // Sent after the button update, carrying the final count.
        getContext().sendBroadcast(mIntent);
    }
    
    /**
     * upload items which are selected 
     * */
    private void uploadSelected() {
        // Builds one destination path per checked item as uploadPath, separator and name, so
        // "|/Video" and "a.mp4" give "|/Video/a.mp4". It sends a fileDelete request for each, all
        // sharing one RequestCompletionCounter sized to the request count. With nothing checked,
        // onRequestsComplete runs at once, finds no checked item and adds nothing.
        showProgress();
        boolean hasSelected = false;
        List requests = new ArrayList();
        for (AlbumItem item : (List<AlbumItem>) items) {
            if (item.isChecked()) {
                hasSelected = true;
                requests.add(uploadPath + File.separator + item.getFileName());
            }
        }
        RequestCompletionCounter counter = new RequestCompletionCounter(this, requests.size());
        for (String request : (List<String>) requests) {

            ServiceRequestFactory.getInstance().fileDelete(request, counter);

        }
        if (!hasSelected) {

            onRequestsComplete();
        }
        updateUploadTarget(uploadPath);
    }
    
    /**
     * Both loading helpers check isShowing, so repeated calls neither show the dialog twice nor
     * dismiss it twice. Before init, loadingDialog is null and they do nothing.
     */
    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the real list UI and must run after prepareItems, since it attaches listAdapter.
     * removeAllViews drops the placeholder layout added by the constructor.
     */
    @Override
    protected void init() {
        removeAllViews();
        View contentView = LayoutInflater.from(context).inflate(R.layout.music_upload_view, this);
        musicList = (ListView) contentView.findViewById(R.id.music_list);
        musicList.setAdapter(listAdapter);
        uploadButton = (Button) contentView.findViewById(R.id.music_upload);
        logoView = (ImageView) findViewById(R.id.file_logo);
     
    	
    	uploadToDescription = (TextView) findViewById(R.id.upload_to_description);
		uploadToDescription.setText(context.getResources().getString(R.string.unvisible_to_other_users));
		uploadToAddress = (TextView) contentView.findViewById(R.id.upload_to_address);
		uploadToAddress.setText(context.getResources().getString(R.string.upload_to_video));

        // The cancelable loading dialog gets a LoadingCancelListener, so cancelling it stops a
        // running folder listing.
        loadingDialog = CircleProgressDialog.createMessageProgressDialog(context, true);
        loadingDialog.setMessage(context.getString(R.string.loading_data));
        loadingDialog.setOnCancelListener(new LoadingCancelListener(this));

        // Runs only after both text views are found, because it ends in updateUploadTarget, which
        // writes to them.
        loadUploadPath();//获取注册表当中的数据

        logoView.setOnClickListener(this);
        
        // The button starts disabled while the list is empty or nothing is checked.
        // toggleSelection and toggleSelectAll enable it later.
        if (items != null && items.size() == 0) {
            uploadButton.setClickable(false);
            uploadButton.setEnabled(false);
        }

        if (selectedCount == 0) {
            uploadButton.setClickable(false);
            uploadButton.setEnabled(false);
        }
         uploadButton.setOnClickListener(this);//上传初始化后，添加监听
         uploadButton.setVisibility(View.VISIBLE);

        musicList.setOnItemClickListener(new UploadItemClickListener(this));
        musicList.setOnScrollListener(new UploadScrollListener(this));

        super.init();
    }

    /**
     * Handles replies to the folder listing started in onClick. A nonzero resultCode clears
     * waitingForPath and dismisses the dialog, unless the activity is finishing. On success only
     * request id 18 is handled, and other ids leave the dialog showing.
     */
    @Override
    public void onMessageReply(int requestId, int resultCode, String result) {
        if (resultCode != 0) {
            waitingForPath = false;
            if (loadingDialog != null && loadingDialog.isShowing() && !((Activity) getContext()).isFinishing()) {
                loadingDialog.dismiss();
            }
        } else {
                switch (requestId) {
                    case 18:
                    
                         hideLoading();
                        // With "9999", the access-denied toast shows and then the missing-folder
                        // toast. With "9998", only the missing-folder toast shows.
                        if (!"9998".equals(result)
                                && "9999".equals(result)) {
                            Toast.makeText(getContext(), getResources().getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
                        }
                        if ("9998".equals(result) || "9999".equals(result)) {
                            Toast.makeText(getContext(), R.string.content_folde_not_exist, Toast.LENGTH_LONG).show();
                            // The target resets to "|" plus separator plus AppPaths.getVideoType()
                            // and is saved and shown. This reply neither opens the picker nor
                            // uploads.
                            uploadPath = "|" + File.separator + AppPaths.getVideoType();
                            saveUploadPath(uploadPath);
                            updateUploadTarget(uploadPath);
                        } else {
                            if (waitingForPath) {
                                waitingForPath = false;
                                Intent intent = new Intent();
                                intent.setFlags(3);
                                // The picker starts at the current target, and its choice returns
                                // through onActivityResult with request code 20.
                                intent.putExtra("path",uploadPath); //传入初始目录
                                intent.setClass(context, CopyOrMoveActivity.class);
                                ((Activity) getContext()).startActivityForResult(intent, 20);
                            } else {
                                // Any other success reply with waitingForPath false starts the
                                // upload.
                                uploadSelected();
                            }
                        }
                        break;
                }
        }
    }
    /**
     * method to save upload navigation path
     */
    public void saveUploadPath(String upLoadPath) {

        // Writes the path into the video_position column that loadUploadPath reads back, so the
        // chosen target persists for this user and device.
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("video_position", upLoadPath);
        // Only updates the row matching the username and deviceUuid. If no row matches, nothing is
        // stored. getUserName() is bound to the username column.
        int count = resolver.update(SettingColumns.CONTENT_URI, values, "username=? and deviceUuid=?",
                new String[] { SessionState.getUserName(),
                ((BeaconApplication) getContext().getApplicationContext()).getDeviceId_2() });//此时，只是修改上传的路径
        Log.i("llx", "更新的数据条数为： " + count + "path:" + upLoadPath);
    }

    /**
     * Order matters here. folders is set before prepareItems reads it, and prepareItems creates
     * the adapter before init attaches it. The base class is notified last.
     */
    @Override
    public void onDataLoaded(List list, List folders) {
        this.folders = folders;
        prepareItems(list);
        init();
        super.onDataLoaded(list, folders);
    }

    /**
     * Only an OK result for request code 20 is used. Its "path" extra replaces uploadPath, which
     * is then saved and shown. Every result still reaches the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20:
                    uploadPath = intent.getStringExtra("path");//获取返回的结果的路径
                    saveUploadPath(uploadPath);//将返回的路径存储到注册表当中
                    Log.i("llx", "得到的视频上传路径为" + uploadPath);
                    updateUploadTarget(uploadPath);//此时，修改文字说明
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * When no dialog is showing, loadingDialog is replaced by a new progress dialog, so later
     * hideLoading and onMessageReply calls dismiss that one.
     */
    @Override
	public void onMessageSent(int requestId) {
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = CircleProgressDialog.showProgressDialog(getContext(),getContext().getText(R.string.proccess_wait));
		}
	}

	@Override
	public void onMessageFailed(int requestId) {
	}

	/**
	 * Checks all items unless all already are, in which case it clears them. Flag 0 means all are
	 * now checked and 1 means cleared, matching toggleSelection. With 5 items and 2 checked, all 5
	 * become checked and the count becomes 5. An empty list counts as all checked, takes the
	 * clearing branch and stays at 0.
	 */
	@Override
	public void toggleSelectAll() {
		Intent mIntent = new Intent("com.lenovo.homecloud.UpLoadActivity.SelectAllReciever");
		if (selectedCount == items.size()) {
			mIntent.putExtra("flag", 1);
			allSelected = false;
			for (AlbumItem item : (List<AlbumItem>) items) {
				item.setChecked(false);
				selectedCount = 0;
			}
		} else {
			mIntent.putExtra("flag", 0);
			allSelected = true;
			for (AlbumItem item : (List<AlbumItem>) items) {
				item.setChecked(true);
				selectedCount = items.size();
			}
		}
		if (selectedCount > 0) {
			uploadButton.setClickable(true);
			uploadButton.setEnabled(true);
			uploadButton.setTextColor(getResources().getColor(R.color.common_button_text_color));
		} else {
			uploadButton.setEnabled(false);
			uploadButton.setTextColor(getResources().getColor(R.color.video_list));
		}

		// The list is refreshed, and the broadcast carries the final count before the base class
		// is told.
		listAdapter.notifyDataSetChanged();// 更新界面，并且select all和check取消的时候,按钮高亮
		mIntent.putExtra("selectedNum", selectedCount);
		getContext().sendBroadcast(mIntent);
		super.toggleSelectAll();
	}

	/**
	 * For every checked item, builds a TransferRecord with task type 2, pause "1", zero bytes
	 * transferred, destination uploadPath/name and the item's local path, then hands it to
	 * SessionState.taskService.addUpload. If any record was added, it hides progress, shows a
	 * toast and finishes the hosting activity with a slide animation. context must be an Activity
	 * for these casts.
	 */
	@Override
    protected void onRequestsComplete() {

        boolean hasItems = false;
        for (AlbumItem item : (List<AlbumItem>) items) {
            if (item.isChecked()) {
                hasItems = true;
                TransferRecord record = new TransferRecord();
                record.setFileName(item.getFileName());
                // getSize() must hold a decimal number of bytes, or Long.parseLong throws.
                record.setFileSize(Long.parseLong(item.getSize()));
                record.setTaskType(2);
                record.setPause("1");
                record.setTransferredBytes(0L);
                // The destination path, uploadPath/name, is stored through setFilePath.
                record.setFilePath(uploadPath + File.separator + item.getFileName());
                record.setLocalPath(item.getPath());

                SessionState.taskService.addUpload(record);
            }
        }

        if (hasItems) {

            hideProgress();
            Toast.makeText(context, context.getResources().getString(R.string.task_add_upload), Toast.LENGTH_SHORT).show();
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	

	  /**
	   * Reads video_position for the current user and device. Each row overwrites uploadPath, so
	   * with several rows the last one wins. With no row or a null cursor, the path keeps its old
	   * value. The cursor is closed either way, and updateUploadTarget then ignores an empty path,
	   * leaving init's default labels.
	   */
	  public void loadUploadPath() {
		    Cursor cursor = context.getContentResolver().query(
		        SettingColumns.CONTENT_URI,
		        new String[] {
		          "video_position", "syscTime"
		        },
		        "username=? and deviceUuid=?",
		        new String[] {
		          SessionState.getUserName(), ((BeaconApplication) context.getApplicationContext()).getDeviceId_2()
		        }, null);
		    if ((cursor == null) || (cursor.getCount() <= 0))
		    {

		    	
		      //当第一次进入程序的时候，无法从注册表中取值，
		    }
		    else while (cursor.moveToNext()) {
		      uploadPath = cursor.getString(cursor.getColumnIndex("video_position"));
		      Log.i("llx", "取得视频上传的路径为" + uploadPath);

		    }

		    if (cursor != null) {
		      cursor.close();
		    }

		    updateUploadTarget(uploadPath);//从注册表中取出数据,提示语重新修改,变成上次的上传路径
		    

		  }

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_upload:
                // Both buttons first list the target folder. The reply in onMessageReply, together
                // with waitingForPath, decides what follows. An empty path does nothing.
                if (uploadPath != null && !uploadPath.equals("")) {
                    showLoading();
                    // stripPrefixMarker is applied only to the request argument. uploadPath itself
                    // keeps its stored form for later destination paths.
                    loadTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(uploadPath), this);
                }
                break;
            case R.id.file_logo:
                if (uploadPath != null && !uploadPath.equals("")) {
                    showLoading();
                    // Set before the request, so the reply opens the folder picker instead of
                    // uploading.
                    waitingForPath = true;
                    loadTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(uploadPath), this);
                }
                break;
        }
		
	}
}
