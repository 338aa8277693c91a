/*
 * Builds and refreshes one transfer page: it queries TaskDao for the page's mode, inflates a row
 * per record and, on the upload page, adds a photo backup card and a folder sync card fed from
 * SessionState.taskService. show() must run first, because it resets the task list, the row list
 * and the path-to-row map and creates every view field the update methods touch. After that,
 * updateTaskProgress, removeTaskView, updateBackupState, updateSyncState and the refresh methods
 * change the existing views in place. The row and card listeners read the shared mode, context and
 * rotateAnimation fields, and DeleteConfirmListener calls back into removeTaskView.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.homecloud.FileManageActivity;
import com.lenovo.homecloud.LocalFileListActivity;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.display.TaskDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the transfer tasks of one direction as item views, plus, for uploads, the photo backup and
 * folder sync cards. Each item view carries its TransferRecord as its tag and is looked up by the
 * record's getFilePath() value.
 */
public class TaskPageView extends SettingScrollView implements View.OnClickListener {

	/**
	 * Used for inflating, resources, TaskDao and starting activities; onClick casts it to
	 * Activity, so the page must be built with an Activity context.
	 */
	Context context;
	private LinearLayout itemContainer;// 条目容器
	/**
	 * Formatted download folder size; it stays null until getLocalDownLoadFileInfo runs, which in
	 * mode 2 first happens in show() after initLayout.
	 */
	private String folderSizeText;// 文件夹内容
	private TextView folderSizeView; // 本地文件夹内容大小
	private View titleView;// 标题
	/**
	 * Records from TaskDao in query order; rows are added to the page in this order.
	 */
	private List taskList;
	private List itemViews;// 条目列表
	private RelativeLayout localDownloadFolder;// 手机下载目录
	private RelativeLayout localPhotoFolder;// 手机图片目录
	private RelativeLayout localMusicFolder;// 手机音乐目录
	private RelativeLayout localVideoFolder;// 手机视频目录
	/**
	 * Maps getFilePath() to the row view; updateTaskProgress and removeTaskView find rows only
	 * through it.
	 */
	private HashMap itemViewMap; // 任务视图
	/**
	 * Also read by the row listeners to choose their TaskDao query and task service call.
	 */
	int mode; // 传输模式 1 下载 2 上传
	// 和上传相关
	private ProgressBar backupProgress; // 照片备份进度
	private ProgressBar syncProgress; // 同步文件夹进度
	private TextView backupPercent; // 照片备份百分比
	private TextView syncPercent; // 同步文件夹百分比
	private ImageButton backupButton;// 照片备份按钮
	private ImageButton syncButton;// 同步按钮
	private ImageView syncWarnIcon;// 告警图标
	private TextView backupFileName;// 照片备份文件名
	private TextView syncFileName;// 同步文件夹文件名
	private TextView backupFolderContent;// 照片备份文件夹内容
	private TextView syncFolderContent;// 同步文件夹
	private TextView backupSize;// 照片备份文件夹大小
	private TextView syncSize;// 同步文件夹大小
	/**
	 * One field shared by both cards: createBackupView and createSyncView each assign a new
	 * instance, so after initLayout it holds the sync card's, which the click listeners and later
	 * state updates use.
	 */
	Animation rotateAnimation;

	/**
	 * Only stores the context and mode; no view exists until show() is called.
	 */
	public TaskPageView(Context context, int mode) {
		super(context);
		this.context = context;
		this.mode = mode;
	}

	@Override
	public void show() {
		// loadTaskList must come first because initLayout builds rows from taskList. The size is
		// recomputed after initLayout and set again, because in mode 2 loadTaskList does not
		// compute it and initLayout has shown whatever folderSizeText held.
		loadTaskList();
		initLayout();
		getLocalDownLoadFileInfo();
        folderSizeView.setText(folderSizeText);
	}

	/**
	 * 创建一个任务条目视图。
	 */
	private View createTaskItemView(TransferRecord task) {
		// Inflated without a parent so addItemViews can add it; the record is stored as the tag so
		// updateTaskProgress can write transferred bytes back to it.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.task_page_list_view, null);
		itemView.setTag(task);
		Button pauseButton = (Button) itemView.findViewById(R.id.pause);
		ImageView warnIcon = (ImageView) itemView.findViewById(R.id.task_warn);
		// Status "0" marks a task with a warning. Any other value hides the icon but keeps its
		// space.
		if ("0".equals(task.getStatus())) {
			warnIcon.setVisibility(View.VISIBLE);
		} else {
			warnIcon.setVisibility(View.INVISIBLE);
		}
		// Pause "1" shows the stop icon and "0" the start icon. Any other value leaves the
		// layout's default background.
		if ("1".equals(task.getPause())) {
			pauseButton.setBackgroundResource(R.drawable.task_icon_stop_selector);
		} else if ("0".equals(task.getPause())) {
			pauseButton.setBackgroundResource(R.drawable.task_icon_start_selector);
		}
		Button deleteButton = (Button) itemView.findViewById(R.id.delete);
		TextView progressText = (TextView) itemView
				.findViewById(R.id.has_finish_percent);
		ProgressBar progressBar = (ProgressBar) itemView
				.findViewById(R.id.progress);
		int percent = 0;
		if (mode == 1) { // 下载

			// Downloads measure progress by the length of a partial file named after the task plus
			// ".tmp", in the task's local path or, when that is null, in AppPaths.downloadDir.
			String downloadDirPath = task.getLocalPath() != null ? task.getLocalPath()
					: AppPaths.downloadDir;
			File file = new File(downloadDirPath + File.separator
					+ task.getFileName() + ".tmp");
			// A zero file size counts as complete and avoids a division by zero. Otherwise 500
			// bytes on disk of 2000 gives 500*100/2000 = 25; long arithmetic keeps fileLen*100
			// from overflowing int, and a partial file that does not exist gives 0%.
			if (task.getFileSize() == 0) {
				percent = 100;
			} else {
				long fileLen = 0;
				if (file != null && file.exists()) {
					fileLen = file.length();
				}
				percent = (int) ((fileLen * 100) / task.getFileSize());
			}

		} else if (mode == 2) { // 上传
			// Uploads use the bytes recorded on the record, e.g. 750 of 3000 gives 25; a mode
			// other than 1 or 2 leaves 0%.
			if (task.getFileSize() == 0) {
				percent = 100;
			} else {
				percent = (int) ((task.getTransferredBytes() * 100) / task
						.getFileSize());
			}
		}
		progressText.setText(percent + "%");
		progressBar.setProgress(percent);
		TextView filename = (TextView) itemView.findViewById(R.id.file_name);
		String path = task.getFileName();
		TextView fileSize = (TextView) itemView.findViewById(R.id.file_size);
		fileSize.setText(FileTools.formatSize(task.getFileSize()));
		filename.setText(path);
		// Both listeners keep the record, and the toggle listener also keeps the button and
		// warning icon so it can change them without a lookup.
		pauseButton.setOnClickListener(new TaskToggleListener(this, task,
				pauseButton, warnIcon));
		deleteButton.setOnClickListener(new TaskDeleteListener(this, task));
		return itemView;
	}

	/**
	 * 创建一个任务条目的标题视图。
	 */
	private View createTitleView(String title) {
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.task_page_list_title, null);
		TextView text = (TextView) itemView.findViewById(R.id.title);
		text.setText(title);
		return itemView;
	}

	/**
	 * 从本地数据库加载任务列表
	 */
	private void loadTaskList() {
		// Fresh collections on each call drop rows from an earlier show(); a mode other than 1 or
		// 2 keeps the empty task list.
		taskList = new ArrayList();
		itemViews = new ArrayList();
		itemViewMap = new HashMap();
		switch (mode) {
		case 1:
			// Queried with a null path, whereas the row listeners query by a single file path.
			taskList = TaskDao.queryTasks(context, 1, null);
			// Computes folderSizeText before initLayout reads it.
			getLocalDownLoadFileInfo();
			break;
		case 2:
			taskList = TaskDao.queryTasks(context, 2, null);
			break;
		}
	}

	/**
	 * 初始化界面
	 */
	private void initLayout() {
		// Clears the views of an earlier show() so layouts do not stack; the inflate call then
		// attaches the new layout to this view.
		removeAllViews();
		View view = LayoutInflater.from(context).inflate(R.layout.task_page_view,
				this);
		// 条目容器
		itemContainer = (LinearLayout) view.findViewById(R.id.item_container);
		// 本地文件夹
        localDownloadFolder = (RelativeLayout) view
                .findViewById(R.id.local_download_folder_container);
		localPhotoFolder = (RelativeLayout) view
				.findViewById(R.id.local_photo_folder_container);
		localMusicFolder = (RelativeLayout) view
				.findViewById(R.id.local_music_folder_container);
		localVideoFolder = (RelativeLayout) view
				.findViewById(R.id.local_video_folder_container);
		// All four containers route to this class's onClick, which tells them apart by id.
		localDownloadFolder.setOnClickListener(this);
		localPhotoFolder.setOnClickListener(this);
		localMusicFolder.setOnClickListener(this);
		localVideoFolder.setOnClickListener(this);
        folderSizeView = (TextView) view.findViewById(R.id.folder_size);
        folderSizeView.setText(folderSizeText);

		// Only the upload page switches folder visibility here; the download page keeps the
		// layout's defaults, and any other mode leaves titleView as it was.
		switch (this.mode) {
		case 1:
			titleView = createTitleView(getResources().getString(
					R.string.task_item_title_downloading));
			break;
		case 2:
			titleView = createTitleView(getResources().getString(
                    R.string.task_item_title_uploading));
			localDownloadFolder.setVisibility(View.GONE);
			localPhotoFolder.setVisibility(View.VISIBLE);
			localMusicFolder.setVisibility(View.VISIBLE);
			localVideoFolder.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// 添加考条目列表到目录
		addItemViews();
	}

	/**
	 * 循环加载条目
	 */
	private void addItemViews() {
		for (Iterator iter = taskList.iterator(); iter.hasNext();) {
			TransferRecord task = (TransferRecord) iter.next();
			View itemView = createTaskItemView(task);
			itemViews.add(itemView);
			// Keyed by getFilePath(), the same key the listeners use to query TaskDao. A later
			// task with the same key replaces the earlier one in the map, so only the later view
			// receives progress updates and removal.
			itemViewMap.put(task.getFilePath(), itemView);
		}
		// The upload page always shows the title and both cards, even with no tasks, and places
		// the cards before any task rows; the download page adds its title only when there is at
		// least one row.
		if (mode == 2) {
			itemContainer.addView(titleView);
			itemContainer.addView(createBackupView());
			itemContainer.addView(createSyncView());
		}
		if (itemViews.size() > 0) {
			if (mode == 1) {
				itemContainer.addView(titleView);
			}
			for (Iterator iterator = itemViews.iterator(); iterator.hasNext();) {
				View view = (View) iterator.next();
				itemContainer.addView(view);
			}
		}
	}

	/**
	 * 获取本地下载文件夹内容大小
	 */
	private void getLocalDownLoadFileInfo() {

		// Sums only the direct entries of the download directory; for a subdirectory,
		// File.length() is not the size of its contents.
		long downloadFolderSize = 0;
		// 首先判断SD卡是否插入
		String status = Environment.getExternalStorageState();
		// 若插入了SD卡
		if (status.equals(Environment.MEDIA_MOUNTED)) {

			File targetFile = new File(AppPaths.downloadDir);
			File file = new File(targetFile.getPath());

			// 若路径已存在
			if (file.exists()) {
				File[] files = targetFile.listFiles();

				for (File file2 : files) {
					downloadFolderSize += file2.length();
				}
				// 格式化成功M
				setLocalDownLoadFolderInfo(downloadFolderSize);

			} else {
				// A directory that does not exist is created with mkdir, which makes only the last
				// path level, and is reported as size 0; storage that is not mounted also reports
				// 0.
				file.mkdir();
				setLocalDownLoadFolderInfo(0);
			}
		} else {
			setLocalDownLoadFolderInfo(0);
		}

	}

	/*
	 * 创建照片备份进度view
	 */
	private View createBackupView() {
		// An endless linear spin that restarts on each turn; updateBackupState starts it only in
		// the checking state.
		rotateAnimation = AnimationUtils.loadAnimation(context,
				R.anim.task_backup);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		View backupView = LayoutInflater.from(context).inflate(
				R.layout.photo_backup_layout, null);
		ImageView photoBackupLogo = (ImageView) backupView
				.findViewById(R.id.backup_photo_logo);
		photoBackupLogo.setBackgroundResource(R.drawable.photo_file_backup);
		backupPercent = (TextView) backupView
				.findViewById(R.id.backup_has_finish_percent);// 进度条左边文本
		backupProgress = (ProgressBar) backupView
				.findViewById(R.id.backup_progress);// 进度条
		// Float math: 300 of 1200 backed-up bytes gives 25.
		int backupPercentInt = (int) (SessionState.taskService.getBackedUpBytes() * 100.0F / SessionState.taskService.getBackupTotalBytes());
		backupProgress.setProgress(backupPercentInt);// 进度条百分比
		backupButton = (ImageButton) backupView.findViewById(R.id.upload_btn);
		backupFileName = (TextView) backupView
				.findViewById(R.id.back_photo_file_name);// 照片备份文件名
		backupFolderContent = (TextView) backupView
				.findViewById(R.id.back_photo_folder_content);// 照片备份文件夹内容
		backupSize = (TextView) backupView.findViewById(R.id.back_photo_size);// 照片备份文件夹大小
		// Called only after every card field is assigned, because it sets text and visibility on
		// all of them.
		updateBackupState(SessionState.taskService.getBackupStatus());
		backupButton.setOnClickListener(new BackupClickListener(
				TaskPageView.this));
		return backupView;
	}

	/*
	 * 创建同步文件夹进度view
	 */
	private View createSyncView() {
		rotateAnimation = AnimationUtils.loadAnimation(context,
				R.anim.task_backup);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		View syncView = LayoutInflater.from(context).inflate(
				R.layout.syn_page_layout, null);
		syncPercent = (TextView) syncView
                .findViewById(R.id.syn_has_finish_percent);// 进度条左边文本
		syncProgress = (ProgressBar) syncView.findViewById(R.id.syn_progress);// 进度条
		// Same float calculation as the backup card, e.g. 512 of 2048 synced bytes gives 25.
		syncProgress.setProgress((int) (SessionState.taskService.getSyncedBytes() * 100.0F / SessionState.taskService.getSyncTotalBytes()));// 进度条百分比
		syncButton = (ImageButton) syncView.findViewById(R.id.syn_btn);
		syncWarnIcon = (ImageView) syncView.findViewById(R.id.sync_warn);// 警告图标
		syncFileName = (TextView) syncView.findViewById(R.id.syn_file_name);// 同步文件夹文件名
		syncFolderContent = (TextView) syncView
				.findViewById(R.id.syn_folder_content);// 同步文件夹内容
		syncSize = (TextView) syncView.findViewById(R.id.syn_size);// 同步文件夹 大小
		// Needs every sync field assigned above; the button listener is attached last.
		updateSyncState(SessionState.taskService.getSyncState(), SessionState.taskService.getSyncErrorCode());
		syncButton.setOnClickListener(new SyncClickListener(TaskPageView.this));
		return syncView;
	}

	/**
	 * 格式化本地下载文件夹内容大小
	 * 
	 * @param nSize
	 *            文件夹大小,本方法内部判定是什么格式
	 */
	private void setLocalDownLoadFolderInfo(long nSize) {
		
        // Only stores the text; callers put it on folderSizeView themselves, as show() and
        // removeTaskView do.
        folderSizeText = FileTools.formatSize(nSize);
	}

	@Override
	public void hide() {
	}

	/**
	 * state is the backup state from the task service: 0 idle, 1 checking, 2 running, 3 paused,
	 * 4 waiting for Wi-Fi.
	 */
	public void updateBackupState(int state) {
		// Each call first stops the spin and re-enables the button, undoing what
		// BackupClickListener did on a tap; only state 1 starts the spin and blocks clicks again.
		// These updates need a page shown in mode 2, the only mode that creates the backup views.
		backupButton.clearAnimation();
		backupButton.setClickable(true);
		// A state outside 0 to 4 only clears the spin and re-enables the button.
		switch (state) {
		case 0:// 无备份
			backupButton.setImageDrawable(getResources().getDrawable(
					R.drawable.photo_backup_selector));
			backupFileName.setText(getResources().getString(
					R.string.photo_has_backup));
			backupFolderContent.setText(String.format(
					context.getResources().getString(
							R.string.task_last_backup_time),
					TaskDao.getLastBackupTime(context)));
			// The idle state shows the last backup time in place of progress.
			backupProgress.setVisibility(View.GONE);
			backupPercent.setVisibility(View.GONE);
			backupSize.setVisibility(View.GONE);
			backupFolderContent.setVisibility(View.VISIBLE);
			break;
		case 1:// 正在检查
			backupButton.setImageDrawable(getResources().getDrawable(
					R.drawable.photo_backup_selector));
			backupButton.startAnimation(rotateAnimation);
			backupButton.setClickable(false);
			backupFileName.setText(getResources().getString(
					R.string.photo_has_backup));
			backupFolderContent.setText(getResources().getString(
					R.string.task_checking));
			// State 1 leaves backupSize with the visibility the previous state gave it.
			backupProgress.setVisibility(View.GONE);
			backupPercent.setVisibility(View.GONE);
			backupFolderContent.setVisibility(View.VISIBLE);
			break;
		case 2:// 正在备份
			backupButton.setImageDrawable(getResources().getDrawable(
					R.drawable.task_icon_stop_selector));
			backupFileName.setText(getResources().getString(
					R.string.task_backuping));
			backupSize.setText(FileTools.formatSize(SessionState.taskService.getBackupTotalBytes()));
			backupSize.setVisibility(View.VISIBLE);
			backupProgress.setVisibility(View.VISIBLE);
			backupPercent.setVisibility(View.VISIBLE);
			// Percent from the service counters, e.g. 512 of 2048 bytes gives 25.0, shown as 25%.
			float progress = (float) SessionState.taskService.getBackedUpBytes() * 100
					/ (float) SessionState.taskService.getBackupTotalBytes();
			backupProgress.setProgress((int) progress);
			backupPercent.setText((int) progress + "%");
			backupFolderContent.setVisibility(View.GONE);
			break;
		case 3:// 备份已暂停
			backupButton.setImageDrawable(getResources().getDrawable(
					R.drawable.task_icon_start_selector));
			backupFileName.setText(getResources().getString(
					R.string.task_pause_backing));
			backupProgress.setVisibility(View.VISIBLE);
			backupPercent.setVisibility(View.VISIBLE);
			float progressPause = (float) SessionState.taskService.getBackedUpBytes() * 100
					/ (float) SessionState.taskService.getBackupTotalBytes();
			backupProgress.setProgress((int) progressPause);
			backupPercent.setText((int) progressPause + "%");
			// Recomputes the same percent, with 100% for a zero total; this state does not touch
			// backupSize, so it keeps its previous text and visibility.
			refreshBackupProgress();
			backupFolderContent.setVisibility(View.GONE);
			break;
		case 4:// 等待WiFi
			backupButton.setImageDrawable(getResources().getDrawable(
					R.drawable.task_icon_start_selector));
			backupFileName.setText(getResources().getString(
					R.string.task_pause_backing));
			backupFolderContent.setText(getResources().getString(
					R.string.task_waiting_wifi));
			backupSize.setVisibility(View.GONE);
			backupProgress.setVisibility(View.GONE);
			backupPercent.setVisibility(View.GONE);
			backupFolderContent.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * state is the sync state, as in updateBackupState. errorCode -1 means no failure.
	 */
	public void updateSyncState(int state, int errorCode) {
		// Same reset as updateBackupState: the spin stops and clicks return, and only state 1
		// blocks them again.
		syncButton.clearAnimation();
		syncButton.setClickable(true);
		switch (state) {
		case 0:// 无同步
			syncButton.setImageDrawable(getResources().getDrawable(
					R.drawable.photo_backup_selector));
			syncFileName.setText(getResources().getString(R.string.sync_folder));
			syncFolderContent.setText(String.format(
					context.getResources().getString(
							R.string.task_last_sync_time),
					TaskDao.getLastSyncTimeText(context)));
			syncProgress.setVisibility(View.GONE);
			syncPercent.setVisibility(View.GONE);
			syncSize.setVisibility(View.GONE);
			syncFolderContent.setVisibility(View.VISIBLE);

			// 有失败
			if (errorCode != -1) {
				// Any error code other than -1 shows the warning icon; codes 0, 1 and 2 also
				// replace the last-sync text, and other codes keep it. With -1 the icon keeps
				// whatever visibility an earlier state gave it.
				syncWarnIcon.setVisibility(View.VISIBLE);
				switch (errorCode) {
				case 0:
					syncFolderContent.setText(context.getResources().getString(
							R.string.sync_readfile_erroe));
					break;
				case 1:
					// The failure count comes from the task service's getErrorCount().
					syncFolderContent.setText(String.format(context
							.getResources().getString(R.string.sync_fail_num),
							SessionState.taskService.getErrorCount()));
					break;
				case 2:
					syncFolderContent.setText(String.format(context
							.getResources().getString(R.string.sync_fail),
							TaskDao.getLastSyncTimeText(context)));
					break;
				}
			}
			break;
		case 1:// 正在检查
			syncButton.setImageDrawable(getResources().getDrawable(
					R.drawable.photo_backup_selector));
			syncButton.startAnimation(rotateAnimation);
			syncButton.setClickable(false);
			syncFileName.setText(getResources().getString(R.string.sync_folder));
			syncFolderContent.setText(getResources().getString(
					R.string.task_checking));
			syncProgress.setVisibility(View.GONE);
			syncPercent.setVisibility(View.GONE);
			syncFolderContent.setVisibility(View.VISIBLE);
			// States 1 to 4 hide the warning icon, so it can show only while idle after a failure.
			syncWarnIcon.setVisibility(View.GONE);
			break;
		case 2:// 正在同步
			syncButton.setImageDrawable(getResources().getDrawable(
					R.drawable.task_icon_stop_selector));
			syncFileName.setText(getResources().getString(R.string.task_syning));
			syncSize.setText(FileTools.formatSize(SessionState.taskService.getSyncTotalBytes()));
			syncSize.setVisibility(View.VISIBLE);
			syncProgress.setVisibility(View.VISIBLE);
			syncPercent.setVisibility(View.VISIBLE);
			// E.g. 300 of 1200 synced bytes gives 25.0, shown as 25%.
			float progress = (float) SessionState.taskService.getSyncedBytes() * 100
					/ (float) SessionState.taskService.getSyncTotalBytes();
			syncProgress.setProgress((int) progress);
			syncPercent.setText((int) progress + "%");
			syncFolderContent.setVisibility(View.GONE);
			syncWarnIcon.setVisibility(View.GONE);
			break;
		case 3:// 同步已暂停
			syncButton.setImageDrawable(getResources().getDrawable(
					R.drawable.task_icon_start_selector));
			syncFileName.setText(getResources().getString(
					R.string.task_pause_syn));
			// Unlike the paused backup card, the paused sync card shows the total size.
			syncSize.setText(FileTools.formatSize(SessionState.taskService.getSyncTotalBytes()));
			syncSize.setVisibility(View.VISIBLE);
			syncProgress.setVisibility(View.VISIBLE);
			syncPercent.setVisibility(View.VISIBLE);
			float progressPause = (float) SessionState.taskService.getSyncedBytes() * 100
					/ (float) SessionState.taskService.getSyncTotalBytes();
			syncProgress.setProgress((int) progressPause);
			syncPercent.setText((int) progressPause + "%");
			syncFolderContent.setVisibility(View.GONE);
			syncWarnIcon.setVisibility(View.GONE);
			break;
		case 4:// 等待WiFi
			syncButton.setImageDrawable(getResources().getDrawable(
					R.drawable.task_icon_start_selector));
			syncFileName.setText(getResources().getString(
					R.string.task_pause_syn));
			syncFolderContent.setText(getResources().getString(
					R.string.task_waiting_wifi));
			syncSize.setVisibility(View.GONE);
			syncProgress.setVisibility(View.GONE);
			syncPercent.setVisibility(View.GONE);
			syncFolderContent.setVisibility(View.VISIBLE);
			syncWarnIcon.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 更新任务进度
	 */
	public void updateTaskProgress(String filePath, String progress,
			String size) {
		// Rows are found only through itemViewMap, so a path with no row is ignored.
		if (itemViewMap.containsKey(filePath)) {
			View itemView = (View) itemViewMap.get(filePath);
			TransferRecord task = (TransferRecord) itemView.getTag();
			TextView progressText = (TextView) itemView
					.findViewById(R.id.has_finish_percent);
			ProgressBar progressBar = (ProgressBar) itemView
					.findViewById(R.id.progress);
			String temp;
			// Drops everything from the first '.', e.g. "42.7" becomes "42"; a string without '.'
			// is used whole.
			if (progress.indexOf('.') == -1) {
				temp = progress.substring(0, progress.length());
			} else {
				temp = progress.substring(0, progress.indexOf('.'));
			}

			// The size string is cut the same way, e.g. "1024.0" becomes "1024", before it is
			// parsed as a long.
			String sizeStr = size.indexOf('.') == -1 ? size : size.substring(0, size.indexOf('.'));
			// "NaN" skips the update. Any other text must parse as a number, because
			// Integer.parseInt and Long.parseLong throw on anything else.
			if (!temp.equals("NaN")) {
				// A negative progress such as "-1" marks the row as failed: the warning icon and
				// the start icon are shown, and the bar is left unchanged.
				if (Float.parseFloat(temp) < 0) {
					itemView.findViewById(R.id.task_warn).setVisibility(
							View.VISIBLE);
					itemView.findViewById(R.id.pause).setBackgroundResource(
							R.drawable.task_icon_start_selector);
				} else {
					itemView.findViewById(R.id.task_warn).setVisibility(
							View.INVISIBLE);
					// Written to the tag's record, the same object the row's toggle and delete
					// listeners hold.
					task.setTransferredBytes(Long.parseLong(sizeStr));
					progressBar.setProgress(Integer.parseInt(temp));
					progressText.setText(temp + "%");
				}
			}
		}
	}

	/**
	 * 删除任务及一切相关条目视图
	 */
	public void removeTaskView(String filePath, boolean deleteFile) {
		// The map lookup comes first, and the list and container removals use the view it returns.
		View itemView = (View) itemViewMap.get(filePath);
		itemContainer.removeView(itemView);
		itemViews.remove(itemView);
		itemViewMap.remove(filePath);
		// The download page removes its title together with the last row; the upload page keeps
		// its title above the two cards.
		if (itemViews.size() == 0 && mode == 1) {
			itemContainer.removeView(titleView);
		}
		// Recomputes and shows the folder size after each removal.
		getLocalDownLoadFileInfo();
        folderSizeView.setText(folderSizeText);
	}

	/**
	 * A zero total counts as 100%. Float math turns 1 of 3 bytes into 33.3, shown as 33%; a result
	 * of 0 leaves the bar and text unchanged.
	 */
	public void refreshBackupProgress() {

		float progress = 100;
		if (SessionState.taskService.getBackupTotalBytes() != 0) {
			progress = 100f * SessionState.taskService.getBackedUpBytes()
					/ SessionState.taskService.getBackupTotalBytes();
		}

		if (progress > 0) {
			backupProgress.setProgress((int) progress);
			backupPercent
                    .setText((int) progress + "%");

		}

	}

	/**
	 * Unlike the backup version, this divides in long arithmetic, so the percent is truncated
	 * before it becomes a float, e.g. 1 of 3 gives 33. A zero total gives 100, and 0 leaves the
	 * display as it was.
	 */
	public void refreshSyncProgress() {

		float progress = 100;
		if (SessionState.taskService.getSyncTotalBytes() == 0) {
		} else {
			progress = SessionState.taskService.getSyncedBytes() * 100L
					/ SessionState.taskService.getSyncTotalBytes();
		}

		if (progress > 0) {
			syncProgress.setProgress((int) progress);
			syncPercent
                    .setText((int) progress + "%");
		}

	}

	@Override
	public void onClick(View v) {

		Intent intent;
		// Each case copies this intent with its target class set: the download folder goes to
		// LocalFileListActivity, and the three media folders go to FileManageActivity with
		// different flag values.
		Intent localIntent = new Intent();
		switch (v.getId()) {
        case R.id.local_download_folder_container:
            intent = new Intent(localIntent.setClass(context,
                    LocalFileListActivity.class));
            intent.setFlags(3);
            // The cast to Activity for the slide transition requires the page to have an Activity
            // context.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.right_in,
                    R.anim.left_out);
            break;
		case R.id.local_photo_folder_container:
			intent = new Intent(localIntent.setClass(context,
					FileManageActivity.class));
			intent.setFlags(7);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.right_in,
					R.anim.left_out);
			break;
		case R.id.local_music_folder_container:
			intent = new Intent(localIntent.setClass(context,
					FileManageActivity.class));
			intent.setFlags(8);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.right_in,
					R.anim.left_out);
			break;
		case R.id.local_video_folder_container:
			intent = new Intent(localIntent.setClass(context,
					FileManageActivity.class));
			intent.setFlags(9);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.right_in,
					R.anim.left_out);
			break;
		}
	}
}
