/*
 * Sets up a screen with two parts: the external storage root shown as a selectable list, and a
 * remote upload destination held in uploadPath. onCreate registers the broadcast receivers and
 * lists the root. setupViews then wires the title bar and upload button, and loadUploadPath reads
 * the saved destination and asks the server to create Public/Document. Server requests are
 * asynchronous, and replies come back through onMessageReply, which branches on the request type.
 * For a type-18 reply, isFromLogoOnclick decides between opening CopyOrMoveActivity to choose a
 * destination and starting loadFiles. A chosen destination returns through onActivityResult, where
 * it is saved and displayed, and onResume reloads it.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.display.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user check local files and choose a remote upload folder. The folder string is stored
 * per username and deviceUuid in the settings provider, and server results arrive through the
 * RequestListener callbacks.
 */
public class LocalFileUploadActivity extends BaseActivity implements View.OnClickListener, RequestListener {
	private ListView listView;
	private ImageButton leftButton;
	Button   selectAllButton,uploadButton;
	private ImageView logoView;
	TextView titleView;
	private TextView descriptionView, addressView;
	List fileList;
  File currentDir;
  /**
   * Cleared by loadFiles just before each UploadFileScanThread starts.
   */
  ArrayList items;
	private LocalFileAdapter adapter;
	private LocalFileUploadRefreshReceiver listReceiver;
	private BroadcastReceiver pathReceiver;
	private UploadNetworkCallback locationCallback;
	/**
	 * Tracks the select-all toggle and is reset whenever the user leaves a folder.
	 */
	boolean allSelected;
	private String externalRoot = Environment.getExternalStorageDirectory().getPath();
  private String rootPath;
  private final int placeholder = 0;
  /**
   * Empty until loadUploadPath reads it. Afterwards it holds the stored destination string, which
   * may carry a | marker.
   */
  String uploadPath = "";
  /**
   * Set only by a logo tap that lists the saved path, and cleared by the first type-18 reply that
   * is not 9998 or 9999.
   */
  private boolean isFromLogoOnclick = false;
  List pendingItems = new ArrayList();
  Handler handler = new UploadFinishHandler(this);
	CircleProgressDialog loadingDialog;
	SoapRequestTask uploadTask;
  
  /**
   * Works like the list screen but also records the absolute path and the raw byte length. Entries
   * whose names start with a dot, such as .nomedia, are dropped before sorting.
   */
  final List buildFileList(Context context, File file, int i, int j) {
  	List localFileList = new ArrayList();
  	File[] listFiles = file.listFiles();
  	if (listFiles != null) {
  		int count = listFiles.length;
  		for (int index = 0; index < count; index++) {
  			File child = listFiles[index];
  			FileListItem homeCloudFileItem = new FileListItem();
  			homeCloudFileItem.setFileName(child.getName());
  			homeCloudFileItem.setFileSize(FileTools.formatSize(child.length()));
  			homeCloudFileItem.setFileLength(String.valueOf(child.length()));
  			homeCloudFileItem.setFolder(child.isDirectory());
  			homeCloudFileItem.setModifiedTime(FileTools.formatHttpDate(child.lastModified()));
  			homeCloudFileItem.setFileTime(FileTools.formatHttpDate(child.lastModified()));
  			homeCloudFileItem.setLogoDrawable(FileTools.getFileIcon(this, child));
  			homeCloudFileItem.setPath(child.getAbsolutePath());
  			homeCloudFileItem.setFile(child);
  			homeCloudFileItem.setMask("0");
  			if (!homeCloudFileItem.getFileName().startsWith(".")) {
  			localFileList.add(homeCloudFileItem);
  			}
  		}
  		FileTools.sortFiles(this, localFileList);
  		return localFileList;
  	}
  	return localFileList;
  }
  
  private void showUploadAddress(String address) {
  	// A null value, an empty string or the literal text "null" all count as no destination, and
  	// show the prompt instead.
  	if(address == null || address.equals("") || address.equals("null")){
  		addressView.setText(getResources().getString(R.string.pls_select_upload_address));
  	} else {
  			//上传到私有目录
  			if (address.startsWith("Private")) {
  			descriptionView.setText(getResources().getString(R.string.only_userself_can_access));
  			addressView.setText(getResources().getString(R.string.upload_to) +
  													getResources().getString(R.string.private_file_btn) + 
  													address);
  			Log.i("llx", "文字说明上传到" + getResources().getString(R.string.upload_to) +
						getResources().getString(R.string.private_file_btn) + 
						address);
  			//转换后属于私有目录的地址直接显示
  			} else if(FileTools.stripPrefixMarker(address).startsWith("Private")){
  				addressView.setText(address);
  			//上传到公有目录
  		} else {
  			descriptionView.setText(getResources().getString(R.string.all_users_can_access));
  			// The | marker is removed before display. For example, a stored |/Public/Document that
  			// was not matched as private is shown as the upload_to and public_file_btn labels
  			// followed by /Public/Document.
  			if (address.contains("|")) {
  				address = address.replace("|", "");
				}
  			addressView.setText(getResources().getString(R.string.upload_to) +
  													getResources().getString(R.string.public_file_btn) + 
  													address);
  			Log.i("llx", "文字说明上传到" + getResources().getString(R.string.upload_to) +
						getResources().getString(R.string.private_file_btn) + 
						address);
  		}
  	}
  }
  
  private void setupViews() {
  	leftButton = (ImageButton) findViewById(R.id.left_button);
	  leftButton.setOnClickListener(this);
	  
  	selectAllButton = (Button) findViewById(R.id.right_button);
  	selectAllButton.setOnClickListener(this);
  	
  	titleView = (TextView) findViewById(R.id.title);
  	
  	uploadButton = (Button)findViewById(R.id.file_upload);
  	uploadButton.setOnClickListener(this);
  	
  	logoView = (ImageView)findViewById(R.id.file_logo);
  	descriptionView = (TextView)findViewById(R.id.upload_to_description);
  	addressView = (TextView)findViewById(R.id.upload_to_address);
  	// Upload starts disabled with the muted color until select-all marks at least one item.
  	uploadButton.setEnabled(false);
  	uploadButton.setTextColor(getResources().getColor(R.color.video_list));
  	
  	loadingDialog = CircleProgressDialog.createMessageProgressDialog(this, true);
		loadingDialog.setMessage(getResources().getString(R.string.loading_data));
		loadingDialog.setOnCancelListener(new UploadCancelListener(this));
  	
  	// This reads uploadPath and shows it before the list is built.
  	loadUploadPath();
		logoView.setOnClickListener(this);
  	setupListView();
		listView.setOnItemClickListener(new UploadFileItemClickListener(this));
  }
	
  private void setupReceivers() {
		// Created here, before setupViews runs, because loadFiles clears it.
		items = new ArrayList();
		IntentFilter intentFilter = new IntentFilter("localfile_list_updata");
		listReceiver = new LocalFileUploadRefreshReceiver(this);
		registerReceiver(listReceiver, intentFilter);
		pathReceiver = new UploadSelectionReceiver(this);
		IntentFilter intentFilter2 = new IntentFilter("com.lenovo.homecloud.PrivateFileActivity");
		registerReceiver(pathReceiver, intentFilter2);
  	// The root comes from externalRoot, which is captured when the field is initialized.
  	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
  		currentDir = new File(externalRoot);
  		rootPath = currentDir.getPath();
  		File file = new File(currentDir.getPath());
  		if (!file.exists()) {
  			file.mkdir();
  		}
  		fileList = buildFileList(this, currentDir, 0, 0);
  	} else {
  		Toast.makeText(this, getResources().getString(R.string.task_local_sdcard_error), Toast.LENGTH_SHORT).show();
  		finish();
  		overridePendingTransition(R.anim.left_in, R.anim.right_out);
  	}
  }
	
  private void loadFiles() {
  	// The show call is guarded so an already visible dialog is not shown again.
  	if (loadingDialog != null && !loadingDialog.isShowing()) {
  		loadingDialog.show();
		}
  	items.clear();
  	new UploadFileScanThread(this).start();
  }
  
	final void setupListView() {
		listView = (ListView) findViewById(R.id.local_file_list);
  	adapter = new LocalFileAdapter(this, fileList, true, true, false, listView);
		listView.setAdapter(adapter);
	}
	
  public void loadUploadPath() {
  	ContentResolver contentResolver = getContentResolver();

		// Looks up the row for the current username and device id. If several rows match, the loop
		// keeps the value from the last one.
		Cursor cursor = contentResolver.query(SettingColumns.CONTENT_URI, new String[] {
				"file_position", "syscTime" }, "username=? and deviceUuid=?",
				new String[] { SessionState.getUserName(),
						((BeaconApplication) getApplicationContext()).getDeviceId_2() }, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				uploadPath = cursor.getString(cursor.getColumnIndex("file_position"));
				Log.i("llx", "取得文件上传的路径为" + uploadPath);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// This runs from setupViews and again on every onResume, so each pass sends a fresh
		// Public/Document request through a new callback.
		locationCallback = new UploadNetworkCallback(this);
		// 请求创建默认目录 Public/Document
		ServiceRequestFactory.getInstance().dirAdd("Public/Document", locationCallback);
		showUploadAddress(uploadPath);
  }

	@Override
	public void onMessageSent(int type) {
		// Shows a generic wait dialog only when no dialog is visible, replacing the loadingDialog
		// reference.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = CircleProgressDialog.showProgressDialog(this,
					getResources().getText(R.string.proccess_wait));
		}
	}

	@Override
	public void onMessageReply(int type, int code, String message) {
		// A code of -1 is treated as a network error for every request type: it dismisses the
		// dialog and shows a toast.
		if (code == -1) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_network), Toast.LENGTH_SHORT).show();
		} else {
			switch (type) {
			case 18:
				// For type 18, the messages 9998 and 9999 both lead to a new request to create
				// Public/Document, with this activity as listener.
				if ("9998".equals(message)) {
					uploadTask = ServiceRequestFactory.getInstance().dirAdd(
							"Public/Document", this);
				} else if ("9999".equals(message)) {
					uploadTask = ServiceRequestFactory.getInstance().dirAdd(
							"Public/Document", this);
				} else {
					// Any other type-18 message either opens the destination chooser, after a logo
					// tap, or starts the local scan, after an upload tap.
					if (isFromLogoOnclick) {
  					isFromLogoOnclick = false;
						Intent intent = new Intent();
						intent.setFlags(0x00000003);
						intent.putExtra("path", uploadPath);
						intent.setClass(this, CopyOrMoveActivity.class);
						// Request code 20 is what onActivityResult matches to save the returned
						// path.
						startActivityForResult(intent, 20);
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
  				} else {
  					loadFiles();
  				}
				}
				break;
			case 24:
				// Only 0000 saves the path and opens the chooser. 9997, 9998 and 9999 each show
				// their own toast, other messages show nothing, and the dialog is dismissed in
				// every case.
				if ("0000".equals(message)) {
					/*
					 * 文件夹创建成功后将默认上传路径保存到本地
					 */
					uploadPath = "" + "|" + File.separator + "Public/Document";
					// File.separator is "/" on Android, so the saved value becomes
					// |/Public/Document.
					saveUploadPath(uploadPath);
					//启动CopyOrMove activity
					Intent intent = new Intent();
					intent.setFlags(0x00000003);
					intent.putExtra("path", uploadPath);
					intent.setClass(this, CopyOrMoveActivity.class);
					startActivityForResult(intent, 20);
					Toast.makeText(this, getResources().getString(R.string.file_list_newsuc), Toast.LENGTH_SHORT).show();
				}  else if ("9997".equals(message)) {
					Toast.makeText(this, getResources().getString(R.string.folder_name_length_exceeds_256b), Toast.LENGTH_SHORT).show();
				} else if ("9998".equals(message)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_folder_already_exist), Toast.LENGTH_SHORT).show();
				} else if ("9999".equals(message)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			}
		}
	}

	@Override
	public void onMessageFailed(int type) {
	}
	
	public void saveUploadPath(String address) {
		ContentResolver contentResolver = getContentResolver();
		ContentValues contentValues = new ContentValues();
		contentValues.put("file_position", address);
		// Updates the existing settings row for this user and device. When no row matches, rows is
		// 0 and nothing is stored.
		int rows = contentResolver.update(SettingColumns.CONTENT_URI, contentValues, "username=? and deviceUuid=?", new String[] {
			
			SessionState.getUserName(), ((BeaconApplication) getApplicationContext()).getDeviceId_2()});
		Log.i("llx", "更新的数据条数为： " + rows + "path:" + address);
	}
	
	public void goBack() {
		if (slidingDrawer == null || !slidingDrawer.isOpened()) {
			// Leaving a folder resets the title, the select-all label and allSelected, since the
			// rebuilt list starts with no items selected.
			if (!currentDir.getPath().equalsIgnoreCase(rootPath)) {
				titleView.setText(getResources().getString(R.string.file_list_pleaseSelect));
				selectAllButton.setText(getResources().getString(R.string.file_list_selectall));
				allSelected = false;
  			currentDir = currentDir.getParentFile();
  			fileList = buildFileList(getApplicationContext(), currentDir, 0, 0);
  			setupListView();
  		} else {
  			finish();
  			overridePendingTransition(R.anim.left_in, R.anim.right_out);
  		}
		} else {
			slidingDrawer.close();
		}
	}
	
	@Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 20 replaces uploadPath, and the new path is then saved
		// and displayed.
		if (resultCode == RESULT_OK) {
			
			switch (requestCode) {
  			case 20:
					uploadPath = data.getStringExtra("path");
					saveUploadPath(uploadPath);
					showUploadAddress(uploadPath);
  				break;
  			}
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
  		case R.id.right_button:
  			// num counts the items selected in this pass, so it stays 0 when deselecting. Example:
  			// with 5 items and allSelected false, all 5 are selected, the title shows (5) and
  			// upload is enabled. A second tap deselects them and resets the labels and the button.
  			int num = 0;
  			for (FileListItem fileItem : (List<FileListItem>) fileList) {
    	    if (allSelected) {
    	    	fileItem.setSelected(false);
    	    }
    	    else {
    	    	num += 1;
    	    	fileItem.setSelected(true);
    	    }
    	  }
  			allSelected = !allSelected;
  			if (num == 0) {
  				selectAllButton.setText(getResources().getString(R.string.file_list_selectall));
  				titleView.setText(getResources().getString(R.string.file_list_pleaseSelect));
  				uploadButton.setClickable(false);
  				uploadButton.setEnabled(false);
  				uploadButton.setTextColor(getResources().getColor(R.color.video_list));
  			} else {
  				selectAllButton.setText(getResources().getString(R.string.file_list_cancelall));
  				titleView.setText(getResources().getString(R.string.file_list_hasSelect) + "(" + num + ")");
  				uploadButton.setClickable(true);
  				uploadButton.setEnabled(true);
  				uploadButton.setTextColor(getResources().getColor(R.color.common_button_text_color));
  			}
  			adapter.notifyDataSetChanged();
  			break;
  		case R.id.left_button:
  			goBack();
  			break;
  		case R.id.file_logo:
  			//设置标志位，收到文件列表回复后据此跳转到CopyOrMoveActivity选择上传位置
  			if (loadingDialog != null && !loadingDialog.isShowing()) {
  				loadingDialog.show();
  			}
  			// With a saved path, the listing reply opens the chooser because the flag is set.
  			// Without one, a successful type-24 reply to the Public/Document creation opens it
  			// instead.
  			if (uploadPath != null && !uploadPath.equals("")) {
  				isFromLogoOnclick = true;
  				uploadTask = ServiceRequestFactory.getInstance().fileListGet(
						FileTools.stripPrefixMarker(uploadPath), this);
				} else {
				//未设置上传位置时先创建默认目录 Public/Document
				uploadTask = ServiceRequestFactory.getInstance().dirAdd(
						"Public/Document", this);
			}
  			
  			break;
  		case R.id.file_upload:
  			//先请求上传位置的文件列表，位置无效时在回复中创建文件夹
  			if (loadingDialog != null && !loadingDialog.isShowing()) {
  				loadingDialog.show();
  			}
				// With isFromLogoOnclick clear, a normal type-18 reply to this listing starts
				// loadFiles.
				uploadTask = ServiceRequestFactory.getInstance().fileListGet(
						FileTools.stripPrefixMarker(uploadPath), this);
  			break;
		}
  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_file_upload_layout);
		// Receivers and the initial fileList come first, because setupViews calls setupListView,
		// which reads fileList.
		setupReceivers();
		setupViews();
	}
	
	@Override
	protected void onDestroy() {
		// Releases both receivers registered in setupReceivers.
		if (listReceiver != null) {
			unregisterReceiver(listReceiver);
		}
		// 注销地址选择的广播
		if (pathReceiver != null) {
			unregisterReceiver(pathReceiver);
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// Only the most recent request task is held, so only that one can be cancelled here.
		if (uploadTask != null
				&& uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			uploadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
  	switch (keyCode) {
  		case KeyEvent.KEYCODE_BACK:
  			if (slidingDrawer == null || !slidingDrawer.isOpened()) {
    			if (!currentDir.getPath().equalsIgnoreCase(rootPath)) {
    				titleView.setText(getResources().getString(R.string.file_list_pleaseSelect));
    				selectAllButton.setText(getResources().getString(R.string.file_list_selectall));
    				allSelected = false;
    				currentDir = currentDir.getParentFile();
    				fileList = buildFileList(getApplicationContext(), currentDir, 0, 0);
    				setupListView();
    			} else {
    				finish();
    				overridePendingTransition(R.anim.left_in, R.anim.right_out);
    			}
  			} else {
  				slidingDrawer.close();
  			}
				break;
  	}
  	return false;
  }
	
	/**
	 * Every resume reloads the saved path and redisplays it, which also repeats the
	 * Public/Document request.
	 */
	@Override
	protected void onResume() {
		// 重新读取保存的上传路径
		loadUploadPath();
		super.onResume();
	}
}
