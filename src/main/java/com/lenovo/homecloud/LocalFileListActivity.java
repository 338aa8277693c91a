/*
 * Lets the user browse local storage and pick a destination folder. The launching intent's flags
 * choose between the external storage root and the app download directory. onCreate reads the mode
 * and starting folder in loadInitialDir, then setupButtons labels the start button and builds the
 * list through setupListView. Each folder change rebuilds fileList from currentDir and installs a
 * new adapter. Back navigation climbs parent folders until currentDir equals rootPath, then
 * finishes. The start button hands sourcePath and the folder now shown to an async copy in mode 1
 * or move in mode 2.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.display.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileListActivity extends BaseActivity {
  private String rootPath;
  private String sourcePath;
  /**
   * Taken from the launching intent's flags. 1 and 2 browse external storage with a copy or move
   * button, and 3 browses the download directory with the button hidden.
   */
  private int mode;
  private LocalFileAdapter adapter;
  private LocalFileListRefreshReceiver receiver;
  private Button startButton;
  private ListView listView;
  List fileList;
  File currentDir;
  private final int placeholder;
  
  public LocalFileListActivity() {
  	this.placeholder = 0;
  }
  
  /**
   * Returns one item per child of files, sorted by FileTools.sortFiles. When listFiles gives null
   * (not a directory or unreadable) the result is an empty list. Names starting with a dot are
   * kept here, unlike on the upload screen.
   */
  final List buildFileList(Context context, File files, int priority, int displayState) {
  	File[] listFiles = files.listFiles();
   	List arrayList = new ArrayList();
   	
   	if (listFiles != null) {
  		int i = listFiles.length;
  		
  		for (int j = 0; j < i; j++) {
  			File file = listFiles[j];
  			FileListItem homeCloudFileItem = new FileListItem();
  			
  			homeCloudFileItem.setFileName(file.getName());
  			homeCloudFileItem.setFileSize(FileTools.formatSize(file.length()));
  			homeCloudFileItem.setFolder(file.isDirectory());
  			homeCloudFileItem.setModifiedTime(FileTools.formatHttpDate(file.lastModified()));
  			// Both the modified time and the file time come from lastModified.
  			homeCloudFileItem.setFileTime(FileTools.formatHttpDate(file.lastModified()));
  			homeCloudFileItem.setLogoDrawable(FileTools.getFileIcon(this, file));
  			homeCloudFileItem.setFile(file);
  			homeCloudFileItem.setMask("0");
   			
  			arrayList.add(homeCloudFileItem);
  		}
  		
  		FileTools.sortFiles(this, arrayList);
  		
  		return arrayList;
  	}
  	
  	return arrayList;
  }
  
  private void loadInitialDir() {
  	// The receiver is registered before the storage check, so onDestroy can unregister it even
  	// when the activity finishes at once for missing storage.
  	IntentFilter intentFilter = new IntentFilter("localfile_list_updata");
		receiver = new LocalFileListRefreshReceiver(this);
		
		registerReceiver(receiver, intentFilter);
  	mode = getIntent().getFlags();
  	sourcePath = getIntent().getStringExtra("intent_flag_file_path");
  	
  	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
  		switch (mode) {
			  case 1:
			  case 2:
					currentDir = new File(Environment.getExternalStorageDirectory().getPath());
					break;
				case 3:
					currentDir = new File(AppPaths.downloadDir);
					break;
			}
			
  		// rootPath is the upper bound for back navigation, compared case-insensitively in goBack
  		// and onKeyDown.
  		rootPath = currentDir.getPath();
  		File file = new File(currentDir.getPath());
  		
  		if (!file.exists()) {
  			file.mkdir();
  		}
  		
 			fileList = buildFileList(this, currentDir, 0, 0);
  	} else {
  		// Without mounted storage there is nothing to list, so the screen closes with the same
  		// slide animation that back uses.
  		Toast.makeText(this, getResources().getString(R.string.task_local_sdcard_error), Toast.LENGTH_SHORT).show();
  		finish();
  		overridePendingTransition(R.anim.left_in, R.anim.right_out);
  	}
  }
	
	final void setupListView() {
		listView = (ListView) findViewById(R.id.local_file_list);
		
		// The two adapters differ only in the fifth argument, which is true just in mode 3.
		switch (mode) {
			case 1:
			case 2:
				adapter = new LocalFileAdapter(this, fileList, false, true, false, listView);
				break;
			case 3:
				adapter = new LocalFileAdapter(this, fileList, false, true, true, listView);
				break;
		}
		
		listView.setAdapter(adapter);
	}
	
	private void setupButtons() {
		startButton = (Button) findViewById(R.id.start_operation);
		startButton.setOnClickListener(this);
		
		switch (mode) {
			case 1:
				startButton.setText(getResources().getString(R.string.start_copy));
				startButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				startButton.setText(getResources().getString(R.string.start_move));
				startButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				startButton.setVisibility(View.GONE);
				break;
		}
		
		// setupListView must run before the item listener is attached, because it is what assigns
		// listView.
		setupListView();
		listView.setOnItemClickListener(new LocalFileItemClickListener(this));
	}
	
	public void goBack() {
		// An open sliding drawer takes priority, so back closes it before any folder change.
		if (slidingDrawer == null || !slidingDrawer.isOpened()) {
			// Example: with rootPath /storage/emulated/0 and currentDir /storage/emulated/0/DCIM,
			// currentDir moves up to the root and the list is rebuilt. A second back then finishes
			// the activity.
			if (!currentDir.getPath().equalsIgnoreCase(rootPath)) {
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
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_button:
				goBack();
				break;
			case R.id.start_operation:
				// The target is whatever folder is listed at the moment of the tap.
				if (mode == 1) {
					FileTools.copyFileAsync(this, sourcePath, currentDir.getPath());
				} else if (mode == 2) {
					FileTools.moveFileAsync(this, sourcePath, currentDir.getPath());
				}
				
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);
  	
		setContentView(R.layout.local_file_list_layout);
		setupTitleBar(getString(R.string.task_local_download_folder), R.drawable.back_button_selector, 0);
		loadInitialDir();
		setupButtons();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in loadInitialDir.
		unregisterReceiver(receiver);
		
		super.onDestroy();
	}

	/**
	 * Repeats goBack for the hardware back key, but builds the list with this activity as context.
	 */
	@Override
  public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (slidingDrawer == null || !slidingDrawer.isOpened()) {
  				if (!currentDir.getPath().equalsIgnoreCase(rootPath)) {
  					currentDir = currentDir.getParentFile();
  					fileList = buildFileList(this, currentDir, 0, 0);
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
}
