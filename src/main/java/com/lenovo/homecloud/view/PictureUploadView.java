/*
 * Lists local pictures so the user can queue them for upload to a remote folder. onDataLoaded
 * receives the pictures and the remote folder entries and builds the item list. It then calls init
 * to inflate the grid and wire its listeners. Checked flags on the items and selectedCount track
 * the selection, which is broadcast to the hosting activity. Both the folder icon and the upload
 * button first request a listing of uploadPath. For reply type 18, onMessageReply resets a missing
 * path, opens CopyOrMoveActivity to pick a folder, or runs beginUpload. beginUpload deletes
 * same-named remote files and reaches onRequestsComplete, which queues TransferRecords. uploadPath
 * is persisted per user and device.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.CopyOrMoveActivity;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.content.ThumbnailItem;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PictureUploadView extends BasePageView implements View.OnClickListener,
		RequestListener{
	
	private PictureAdapter adapter;
	private ImageView logo;
	private TextView uploadDescription;
	List items;
	private ContentResolver cr;
	/**
	 * Remote target folder; a "Private" prefix selects the private description and label, and "|"
	 * characters are removed only for display.
	 */
	private String uploadPath ="";
	/**
	 * Maps a picture's file name to the remote entry with the same name; filled in
	 * updatePictureItemData.
	 */
	private Map itemFolderMap;
	private boolean showAllItems;
	private Button upload;
	/**
	 * Number of checked items, updated by toggleSelection and toggleSelectAll.
	 */
	private int selectedCount;
	private CircleProgressDialog progressDialog;
	/**
	 * Latest listing request, cancelled if the loading dialog is cancelled while it is still
	 * running.
	 */
	SoapRequestTask pendingRequest;
	/**
	 * Set by a click on the logo so the next type 18 reply opens the folder picker instead of
	 * uploading.
	 */
	private boolean isGoCopyActivity = false;

	/**
	 * Remote entries passed to onDataLoaded; pictures whose names appear here are treated as
	 * already present.
	 */
	private List folderList;
	private TextView address;
    private Context context;
	public PictureUploadView(Context context,boolean showAllItems) {
		super(context);
		this.context = context;
		// Until data arrives only a loading layout is shown; init later clears it with
		// removeAllViews.
		if (!showAllItems) {
			LayoutInflater.from(context).inflate(R.layout.upload_loading, this);
		}
	}
	/**
	 * Copies items into a fresh list and, for each picture, records any remote entry with the same
	 * file name; unless showAllItems is set, those pictures are removed. Example: pictures a.jpg
	 * and b.jpg with b.jpg in folderList leave only a.jpg. folderList must be set before this
	 * runs, as onDataLoaded does.
	 */
	private void updatePictureItemData(List items) {
		this.items = new ArrayList();
		itemFolderMap = new HashMap();
		this.items.addAll(items);
		if (this.items != null) {
			List existingItems = new ArrayList();
			for (Iterator itemIterator = this.items.iterator(); itemIterator
					.hasNext();) {
				ThumbnailItem item = (ThumbnailItem) itemIterator.next();
				for (Iterator folderIterator = folderList.iterator(); folderIterator
						.hasNext();) {
					FileListItem folder = (FileListItem) folderIterator.next();
					if (item.getFileName().equals(folder.getFileName())) {
						existingItems.add(item);
						itemFolderMap.put(item.getFileName(), folder);
					}
				}
			}
			if(!showAllItems){
				for (Iterator itemIterator = existingItems.iterator(); itemIterator
						.hasNext();) {
					ThumbnailItem item = (ThumbnailItem) itemIterator.next();
					this.items.remove(item);
				}
			}
		}
		// The new adapter reaches the grid only when init runs next.
		adapter = new PictureAdapter(this, context, this.items);
		cr = this.context.getContentResolver();
	}
	
	/**
	 * 根据上传路径设置说明文字和上传地址
	 */
	private void proccessUploadPathSet(String uploadPath) {
		// A null or empty path leaves both texts unchanged.
		if(uploadPath!=null&&!uploadPath.equals("")){
			if(uploadPath.startsWith("Private")){ //私有
				uploadDescription.setText(context.getResources().getString(R.string.unvisible_to_other_users));
				String upload_to = context.getResources().getString(R.string.upload_to);
	        	String private_file_btn = context.getResources().getString(R.string.private_file_btn);
				address.setText(upload_to+private_file_btn+uploadPath);
				Log.i("llx", "文字说明上传到"+context.getResources().getString(R.string.upload_to)+
						context.getResources().getString(R.string.private_file_btn)+uploadPath);
			}else{
				uploadDescription.setText(context.getResources().getString(R.string.visible_to_other_users));
				// replace removes every "|", so "|/Photos" becomes "/Photos"; only the parameter
				// changes, and the field keeps the marker.
				if(uploadPath.contains("|")){
					uploadPath = uploadPath.replace("|", "");
				}
				String upload_to = context.getResources().getString(R.string.upload_to);
	        	String public_file_btn = context.getResources().getString(R.string.public_file_btn);
				address.setText(upload_to+public_file_btn+uploadPath);
				Log.i("llx", "文字说明上传到"+context.getResources().getString(R.string.upload_to)+
						context.getResources().getString(R.string.private_file_btn)+uploadPath);
			}
		}
	}
	
	/**
	 * 选择和取消单项，判断是否全选
	 */
	final void toggleSelection(int position) {
		((ThumbnailItem) this.items.get(position)).setChecked(!((ThumbnailItem) this.items
				.get(position)).isChecked());
		// The count moves by one per toggle, following the item's new checked state.
		if (((ThumbnailItem) this.items.get(position)).isChecked()) {
			selectedCount += 1;
		} else {
			selectedCount -= 1;
		}
		this.adapter.notifyDataSetChanged();
		Intent intents = new Intent(
				"com.lenovo.homecloud.UpLoadActivity.SelectAllReciever");
		intents.putExtra("selectedNum", this.selectedCount);
		// Example: with 3 items and 2 checked, checking the third makes the count 3, so flag 0 and
		// allSelected true are sent; any lower count sends flag 1.
		if (this.selectedCount == this.items.size()) {
			intents.putExtra("flag", 0);
			allSelected = true;
		} else {
			intents.putExtra("flag", 1);
			allSelected = false;
		}
		// With a count of zero the button is disabled and greyed; any other count enables it with
		// the normal text colour.
		if(this.selectedCount == 0){ //如果一个都没选，无论在哪个界面，底部的按钮都将无法点击
			upload.setClickable(false);
            upload.setEnabled(false);
            upload.setTextColor(getResources().getColor(R.color.video_list));
		}else{ //如果选择了数据，则按钮可以被点击
			upload.setClickable(true);
            upload.setEnabled(true);
            upload.setTextColor(getResources().getColor(R.color.common_button_text_color));
		}
		// The broadcast carries selectedNum and flag to the upload activity's receiver.
		getContext().sendBroadcast(intents);

	}
	
	/**
	 * 点击确定上传
	 */
	private void beginUpload() {
		this.showProgress();
		// Collects the remote paths uploadPath/name of all checked items; a delete request is sent
		// for each before anything is queued.
		List pictureMoveList = new ArrayList();
		boolean isNoChoiceUpload = true;
		for (Iterator itemIterator = this.items.iterator(); itemIterator
				.hasNext();) {
			ThumbnailItem item = (ThumbnailItem) itemIterator.next();
			if (item.isChecked()) {
				isNoChoiceUpload = false;
            pictureMoveList.add(this.uploadPath + File.separator + item.getFileName());
			}
		}
		// The counter is given this view and the number of delete requests, and it receives each
		// of their replies.
		RequestCompletionCounter moveCounter = new RequestCompletionCounter(this, pictureMoveList.size());
		for (Iterator pathIterator = pictureMoveList.iterator(); pathIterator
				.hasNext();) {
			String src = (String) pathIterator.next();
			ServiceRequestFactory.getInstance().fileDelete(src, moveCounter);
		}
		// With nothing checked no delete is sent, so completion runs here directly;
		// onRequestsComplete then finds no checked item and does nothing.
		if(isNoChoiceUpload){
			onRequestsComplete();
		}
		proccessUploadPathSet(uploadPath);
	}
	
    private void showLoading() {
        // The guards make both calls do nothing before init has created the dialog or when it is
        // already in the wanted state.
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideLoading() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
	@Override
	protected void init() {
		// Clears the loading layout or an earlier inflation, since each onDataLoaded call runs
		// init again.
		removeAllViews();
		LayoutInflater li = LayoutInflater.from(this.context);
	    View view = li.inflate(R.layout.picture_upload_view, this);
	    GridView gridView = (GridView) view.findViewById(R.id.picture_grid);
	    // adapter comes from updatePictureItemData, so that must run before init.
	    gridView.setAdapter(adapter);
	    upload = (Button) view.findViewById(R.id.picture_upload);
	    logo = (ImageView) findViewById(R.id.file_logo);
	    uploadDescription = (TextView) findViewById(R.id.upload_to_description);
	    uploadDescription.setText(context.getResources().getString(R.string.unvisible_to_other_users));
	    address = (TextView) view.findViewById(R.id.upload_to_address);
	    address.setText(context.getResources().getString(R.string.upload_to_image));
        progressDialog = CircleProgressDialog.createMessageProgressDialog(getContext(), true);
        progressDialog.setMessage(getResources().getString(R.string.loading_data));
        // Cancelling the dialog stops a listing request that is still running.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(pendingRequest!=null&&pendingRequest.getStatus()==AsyncTask.Status.RUNNING){
                    pendingRequest.cancel(true);
                }
            }
        });
	    // Reads the saved path and updates the description and address texts from it.
	    restoreUploadPath(); //通过读表的数据还原上传路径
	    logo.setOnClickListener(this); //设置点击图标选择文件夹
	    // With no items, or nothing selected, the button starts disabled; toggleSelection and
	    // toggleSelectAll enable it later.
	    if(items!=null&&items.size()==0){ //没有可上传的项时上传按键不可被点击 
            upload.setClickable(false);
            upload.setEnabled(false);
	    }
	    if(selectedCount==0){ //如果一个都没选，则upload无法被点击
	    	upload.setClickable(false);
            upload.setEnabled(false);
	    }
	    upload.setOnClickListener(this);
	    upload.setVisibility(View.VISIBLE);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			/**
			 * 选中某一项
			 */
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				PictureUploadView.this.toggleSelection(position);
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int visibleCount;
			private int firstVisible;
			
			public void onScroll(AbsListView view, int firstVisible,
					int visibleCount, int totalCount) {
				this.firstVisible = firstVisible;
				this.visibleCount = visibleCount;				
			}

			public void onScrollStateChanged(AbsListView view, int state) {
				// When scrolling stops, thumbnails of items outside the visible range are recycled
				// unless already recycled; with firstVisible 10 and visibleCount 6, indices 10 to
				// 16 are kept.
				if(state == SCROLL_STATE_IDLE){
					for (int i = 0; i < items.size(); i++) {
						if(i < firstVisible || i > firstVisible + visibleCount){
							final ThumbnailItem item = (ThumbnailItem)items.get(i);
							Bitmap bmp = item.getThumbnail();
							if(bmp != null
									&& !bmp.isRecycled()){
								bmp.recycle();
							}
						}
					}
				}
			}			
		});
		
		// The base init runs only after the layout and all listeners are set up.
		super.init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMessageFailed(int type) {

	}

	@Override
	public void onMessageReply(int type, int result, String response) {
		// A result of -1 hides loading, shows the network error toast and skips the type handling.
		if(result == -1){
			hideLoading();
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.error_network),
		        Toast.LENGTH_SHORT).show();
		    return;
		}
		switch(type) {
		    // Only reply type 18 is handled; other types just hide the loading dialog.
		    case 18:
		    	// For these two responses the folder is treated as missing. The path falls back to
		    	// a public one built from AppPaths.getPhotoType(), which is saved and displayed,
		    	// and no upload starts.
		    	if("9998".equals(response) || "9999".equals(response)) {
		    		Toast.makeText(getContext(), R.string.content_folde_not_exist, Toast.LENGTH_LONG).show();
                    uploadPath = "|" + File.separator + AppPaths.getPhotoType();
                    //均设置默认路径
                    saveUploadPath(uploadPath);
                    proccessUploadPathSet(uploadPath);
		    	} else if (isGoCopyActivity) { //表示进行选择文件夹的操作
		    		// Cleared first so the next reply of this type uploads instead of opening the
		    		// picker again.
		    		isGoCopyActivity = false;
                    Intent intent = new Intent();
                    intent.setFlags(3);
                    intent.putExtra("path", this.uploadPath);
                    intent.setClass(context, CopyOrMoveActivity.class);
                    ((Activity) getContext()).startActivityForResult(intent, 20);
            	} else { //可以进行上传操作
		    	    beginUpload();
		    	}
		        break;
		}
		// Runs after every branch of type 18, including the upload and picker branches.
		hideLoading();
	}
	
	@Override
	public void onMessageSent(int type) {
		// Shows a wait dialog only if none is showing; the new dialog replaces progressDialog, so
		// a later hideLoading dismisses it.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = CircleProgressDialog.showProgressDialog(getContext(),
					getContext().getResources().getText(R.string.proccess_wait));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// The picker returns the chosen folder in the "path" extra, which is stored, persisted
			// and displayed.
			case 20:
				uploadPath = data.getStringExtra("path");
				saveUploadPath(uploadPath);
				Log.i("llx", "得到的图片上传路径为" + uploadPath);
				proccessUploadPathSet(uploadPath);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onRequestsComplete() {
		// Queues one upload TransferRecord per checked item. Each has task type 2, pause "1", zero
		// bytes transferred, remote path uploadPath/name and the item's local path.
		boolean hasItems = false;
		for (Iterator itemIterator = this.items.iterator(); itemIterator.hasNext();) {
			final ThumbnailItem fileItem = (ThumbnailItem) itemIterator.next();
			if (fileItem.isChecked()) {
				hasItems = true;
				final TransferRecord transferRecord = new TransferRecord();
				transferRecord.setFileName(fileItem.getFileName());
				// getSize must be a decimal number string, otherwise parseLong throws
				// NumberFormatException.
				transferRecord.setFileSize(Long
						.parseLong(fileItem.getSize()));
				transferRecord.setTaskType(2);
				transferRecord.setPause("1");
				transferRecord.setTransferredBytes(0L);
				transferRecord.setFilePath(this.uploadPath + File.separator + fileItem.getFileName());
				transferRecord.setLocalPath(fileItem.getPath());
				SessionState.taskService.addUpload(transferRecord);
			}
		}
		// Only when something was queued does it hide progress, show the toast and close the
		// hosting Activity with the slide animation; the context must be an Activity for these
		// casts.
		if (hasItems) {
			hideProgress();
			Toast toast = Toast.makeText(this.context, this.context.getResources().getString(
					R.string.task_add_upload), Toast.LENGTH_SHORT);
			toast.show();
			((Activity) this.context).finish();
			((Activity) this.context).overridePendingTransition(R.anim.left_in,
					R.anim.right_out);
		}
	}

	@Override
	public void onDataLoaded(List items, List items2) {
		// folderList must be set before updatePictureItemData compares against it, and init must
		// follow so the grid gets the new adapter.
		folderList = items2;
		updatePictureItemData(items);
		init();
		super.onDataLoaded(items, items2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    // Both clicks list the upload folder first; the logo also sets isGoCopyActivity so
	    // onMessageReply opens the folder picker, while the upload button leads to beginUpload.
	    case R.id.file_logo:
	      showLoading();
	      isGoCopyActivity = true;
	      // pendingRequest is kept so the dialog's cancel listener can stop it.
	      pendingRequest = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(uploadPath), this);
	      break;
	    case R.id.picture_upload:
	      showLoading();
	      pendingRequest = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(uploadPath), this);
	      break;
		}
		
	}
	
	/**
	 * 恢复图片上传路径
	 * 取出uploadPath
	 */
	public void restoreUploadPath() {
		ContentResolver cr = this.context.getContentResolver();
		// Settings rows are matched by the session user name and this device's id.
		Cursor cursor = cr.query(SettingColumns.CONTENT_URI, new String[]{ 
				"picture_position",
				"syscTime" },
				"username=? and deviceUuid=?",
				new String[] { SessionState.getUserName(),
		    ((BeaconApplication)this.context.getApplicationContext()).getDeviceId_2()},null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// With several matching rows the last one wins; with none, uploadPath keeps its
				// previous value.
				while(cursor.moveToNext()) {
			        uploadPath = cursor.getString(cursor.getColumnIndex("picture_position"));
			        Log.i("llx","取得图片上传的路径为"+uploadPath);
		        }
	        }
		}
		if (cursor != null)
			cursor.close();
		// Runs even when nothing was read; an empty path leaves the texts as they are.
		proccessUploadPathSet(uploadPath);
	}
	
	/**
	 * 保存图片上传路径
	 * @param p 路径
	 */
	public void saveUploadPath(String p) {
		ContentResolver contentResolver = this.context
				.getContentResolver();
		ContentValues contentValues = new ContentValues();
		contentValues.put("picture_position", p);
		// update changes existing rows only; k is 0 when no settings row matches this user and
		// device, and then nothing is stored.
		int k = contentResolver
				.update(SettingColumns.CONTENT_URI,
						contentValues,
						"username=? and deviceUuid=?",
						new String[] { SessionState.getUserName(),
								((BeaconApplication)getContext().getApplicationContext()).getDeviceId_2() });	
    	Log.i("llx", "更新的数据条数为： "+k+"path:"+p);
	}
	
	@Override
	public void toggleSelectAll() {
		Intent intents = new Intent("com.lenovo.homecloud.UpLoadActivity.SelectAllReciever");
		// When every item is checked, all are cleared and flag 1 is sent; otherwise all are
		// checked, the count becomes items.size() and flag 0 is sent. Example: 3 of 5 checked
		// becomes 5 of 5. An empty list counts as all selected and takes the clearing branch.
		if (selectedCount == items.size()) {
			intents.putExtra("flag", 1);
			allSelected = false;
			for (ThumbnailItem item : (List<ThumbnailItem>) items) {
				item.setChecked(false);
				selectedCount = 0;
			}
		} else {
			intents.putExtra("flag", 0);
			allSelected = true;
			for (ThumbnailItem item : (List<ThumbnailItem>) items) {
				item.setChecked(true);
				selectedCount = items.size();
			}
		}
		intents.putExtra("selectedNum", selectedCount);
		adapter.notifyDataSetChanged();
		getContext().sendBroadcast(intents);
		// Any selection enables the button; a count of zero disables it and greys its text.
		if (selectedCount > 0) {
			upload.setClickable(true);
			upload.setEnabled(true);
			upload.setTextColor(getResources().getColor(R.color.common_button_text_color));
		} else {
			upload.setEnabled(false);
			upload.setTextColor(getResources().getColor(R.color.video_list));
		}
		super.toggleSelectAll();
	}
}
