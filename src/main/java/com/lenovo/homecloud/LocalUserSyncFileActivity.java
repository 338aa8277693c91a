/*
 * An activity that lists the files kept for the current device and user under the auto-sync folder
 * on external storage and lets the user walk into and back out of its subfolders. onCreate must
 * call initDirectory before initViews, because initDirectory sets currentDir and fileItems and
 * bindAdapter later wraps fileItems in a LocalFileAdapter. Each navigation step replaces
 * currentDir, rebuilds fileItems through listFiles and installs a fresh adapter. A receiver for
 * the "localfile_list_updata" broadcast is registered in initDirectory and unregistered in
 * onDestroy. updateDiskInfo shows the storage totals and closes the screen if storage is not
 * mounted.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.display.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalUserSyncFileActivity extends BaseActivity implements
		OnClickListener {

	private ListView fileList;

	private ImageButton syncButton;
	private ImageButton backButton;

	Animation animation;

	private TextView diskInfo;
	private TextView diskAvailableInfo;

	List fileItems;

	File currentDir;

	private LocalFileAdapter adapter;

	/**
	 * The trailing separator lets the device IP and user name be appended directly, giving a path
	 * like autoSyncDir/<ip>/<user>.
	 */
	private String baseDir = AppPaths.autoSyncDir + File.separator;
	private LocalUserSyncRefreshReceiver receiver;

	/**
	 * 保存根目录位置
	 */
	private String rootPath;
	/**
	 * Passed as the position argument of listFiles, which does not read it.
	 */
	private final int initialValue = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_user_sync_file_list_layout);
		// Must run before initViews, because bindAdapter builds its adapter from the fileItems set
		// here.
		initDirectory();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initDirectory.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initViews() {

		backButton = (ImageButton) findViewById(R.id.left_button);
		backButton.setOnClickListener(this);

		syncButton = (ImageButton) findViewById(R.id.right_button);

		diskInfo = (TextView) findViewById(R.id.disk_info);
		diskAvailableInfo = (TextView) findViewById(R.id.disk_available_info);
		updateDiskInfo();
		animation = AnimationUtils.loadAnimation(this, R.anim.task_backup);
		// A repeat count of 3 makes the animation play four times in total: once, then three
		// restarts.
		animation.setRepeatCount(3);
		animation.setRepeatMode(Animation.RESTART);
		Interpolator interpolator = new LinearInterpolator();
		animation.setInterpolator(interpolator);

		syncButton.setImageDrawable(getResources().getDrawable(
				R.drawable.photo_backup_selector));
		syncButton.setOnClickListener(new SyncButtonClickListener(this));

		bindAdapter();

		// fileList is only assigned inside bindAdapter, so the item listener must be attached
		// after that call.
		fileList.setOnItemClickListener(new LocalUserSyncItemClickListener(this));

	}

	private void initDirectory() {
		// The receiver only fires for broadcasts whose action is exactly this string.
		IntentFilter filter = new IntentFilter("localfile_list_updata");
		receiver = new LocalUserSyncRefreshReceiver(this);
		registerReceiver(receiver, filter);
		// sdcard file
		String externalStorageState = Environment.getExternalStorageState();
		if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {

			// Builds the per-device, per-user root, for example autoSyncDir/<ip>/<user>; rootPath
			// keeps this path so the back handlers can tell when navigation has reached the top.
			currentDir = new File(baseDir
					+ ((BeaconApplication) getApplication()).getHccDevice().getIp()
					+ File.separator + SessionState.getUserName());
			Log.i("hcdev", baseDir
					+ ((BeaconApplication) getApplication()).getHccDevice().getIp()
					+ File.separator + SessionState.getUserName());

			rootPath = currentDir.getPath();

			File Share_picture = new File(currentDir.getPath());
			if (!Share_picture.exists()) {
				// mkdir creates only the last folder level, so it does nothing when
				// autoSyncDir/<ip> does not already exist.
				Share_picture.mkdir();
			}

			fileItems = listFiles(this, currentDir, initialValue, 0);

		} else {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.task_local_sdcard_error),
					Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}

	}

	/**
	 * Maps each entry of dir to a FileListItem holding its name, formatted size, date and icon,
	 * skips dot-prefixed names, then sorts the items with FileTools.sortFiles. When
	 * dir.listFiles() returns null (not a directory or unreadable), it returns an empty, unsorted
	 * list; context, position and sortOrder are not read.
	 */
	final List listFiles(Context context, File dir, int position,
			int sortOrder) {
		File[] files = dir.listFiles();
		ArrayList items = new ArrayList();
		if (files == null)
			return items;

		int count = files.length;
		for (int i = 0;; i++) {
			// The loop has no condition of its own, so this is the only exit: once every entry is
			// processed, the items are sorted and returned.
			if (i >= count) {
				FileTools.sortFiles(this, items);
				return items;
			}
			File file = files[i];
			FileListItem item = new FileListItem();
			item.setFileName(file.getName());
			item.setFileSize(FileTools.formatSize(file.length()));
			item.setFolder(file.isDirectory());
			item
					.setModifiedTime(FileTools.formatHttpDate(file.lastModified()));
			item
					.setFileTime(FileTools.formatHttpDate(file.lastModified()));
			item.setLogoDrawable(FileTools.getFileIcon(this,
					file));
			item.setFile(file);
			item.setMask("0");

			// hidden files are not listed
			if (!item.getFileName().startsWith(".")) {
				items.add(item);
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.left_button: {

			goBack();
			break;
		}

		}
	}

	/**
	 * Reloads currentDir into a new adapter and then refreshes the disk figures; both the root and
	 * non-root branches rebuild the list the same way.
	 */
	final void refreshList() {
		if (!currentDir.getPath().equalsIgnoreCase(rootPath)) {
			fileItems = listFiles(getApplicationContext(), currentDir,
					initialValue, 0);
			// setup our adapter
			fileList = (ListView) findViewById(R.id.local_file_list);
			adapter = new LocalFileAdapter(this, fileItems, false, true, false,
					fileList);
			fileList.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		} else {
			fileItems = listFiles(getApplicationContext(), currentDir,
					initialValue, 0);
			fileList = (ListView) findViewById(R.id.local_file_list);
			adapter = new LocalFileAdapter(this, fileItems, false, true, false,
					fileList);
			fileList.setAdapter(adapter);
			// setup our adapter
			adapter.notifyDataSetChanged();
		}
		updateDiskInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// An open drawer consumes the back press, so the press closes the drawer without
			// changing folders.
			if (null != slidingDrawer) {
				if (slidingDrawer.isOpened()) {
					slidingDrawer.close();
					break;
				}
			}

			// The comparison ignores case; at rootPath the back key closes the screen instead of
			// moving up.
			if (!currentDir.getPath().equalsIgnoreCase(rootPath)) {
				currentDir = currentDir.getParentFile();
				fileItems = listFiles(getApplicationContext(), currentDir,
						initialValue, 0);
				bindAdapter();

			} else {
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
			break;

		}
		return false;
	}

	/**
	 * Handles the title-bar back button with the same steps as the hardware back key: close the
	 * drawer, move up one folder, or finish at the root.
	 */
	public void goBack() {

		if (null != slidingDrawer) {
			if (slidingDrawer.isOpened()) {
				slidingDrawer.close();
				return;
			}
		}

		if (!currentDir.getPath().equalsIgnoreCase(rootPath)) {
			currentDir = currentDir.getParentFile();
			fileItems = listFiles(getApplicationContext(), currentDir,
					initialValue, 0);

			bindAdapter();

		} else {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
	}

	/**
	 * Looks up the list view again and creates a new adapter each time instead of updating the
	 * existing adapter.
	 */
	final void bindAdapter() {
		fileList = (ListView) findViewById(R.id.local_file_list);
		adapter = new LocalFileAdapter(this, fileItems, false, true, false,
				fileList);
		fileList.setAdapter(adapter);
	}

	public void updateDiskInfo() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// When the available size is 0 or less, the free-space label shows a formatted 0
			// rather than the raw figure.
			if (FileTools.getAvailableSize() > 0L) {
				diskInfo.setText(this.getResources().getString(
						R.string.disk_info, FileTools.getTotalSize()));
				diskAvailableInfo
						.setText(FileTools.formatSize(FileTools.getAvailableSize()));
			} else {
				diskInfo.setText(this.getResources().getString(
						R.string.disk_info, FileTools.getTotalSize()));
				diskAvailableInfo.setText(FileTools.formatSize(0));
			}

		} else {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.task_local_sdcard_error),
					Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
	}

}
