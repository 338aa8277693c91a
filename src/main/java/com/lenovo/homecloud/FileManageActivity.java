/*
 * Shows a remote file list fetched through request tasks and lets the user browse folders, select
 * items for bulk download, copy, move or delete, or pick a destination folder for a copy, move or
 * upload, with the launching intent's flags choosing the mode. onCreate sets the title bar and
 * builds the progress dialog, then initRequest sends the first listing request and initViews
 * builds the adapter and visibility for that mode. Replies arrive in onMessageReply, which
 * rebuilds fileItems, refreshes adapter and title, and may chain another listing request.
 * currentPath is the state that listings, back navigation and copy targets derive from; it is "|"
 * at the public root and null at the private root. selectedTasks, successCount and failCount track
 * a batch of copy or move requests until every reply is counted.
 */
package com.lenovo.homecloud;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.network.SoapClient;
import com.lenovo.homecloud.asynctask.SoapRequestTask;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.impl.io.ConsumingInputStream;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.utils.FileUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManageActivity extends BaseActivity implements RequestListener{

	private SlidingDrawer drawer;

	/**
	 * Cleared when a listing reply (message 18 or 44) arrives.
	 */
	boolean isLoading = false;
	
	/**
	 * Folder being shown: "|" alone at the public root, "|" plus a slash-separated path below it
	 * (for example "|/Music"), null at the private root before a folder reply sets it.
	 */
	String currentPath;
	String lastPath;
	/**
	 * Together with remotePath, handed to UnlockTask when the request-1001 result comes back
	 * without picked data.
	 */
	String lockToken;
	long timestamp;
	String remotePath;
	
	/**
	 * Serves two roles: it terminates each entry of the "src" and "dir" extras, and it marks the
	 * public root and the prefix of public paths in currentPath.
	 */
	private final String pathSeparator = "|";
	/**
	 * When select-all covers at least this many items, the title shows the too-many-selected text
	 * instead of a count.
	 */
	private final int maxSelection = 99;
	
	CircleProgressDialog loadingDialog;
	private Button settingButton;
	private LinearLayout settingLayout;
	private RelativeLayout privateGuideLayout;
	Button copyButton;
	Button moveButton;
	Button deleteButton;
	Button downloadButton;
	/**
	 * totalCount, deleteSuccessCount and deleteFailCount are reset each time the bulk delete
	 * confirmation opens; successCount and failCount tally replies of a move batch.
	 */
	int totalCount;	
	int deleteSuccessCount;
	int deleteFailCount;
	int successCount;
	int failCount;
	private ListView fileListView;
	ImageView emptyView;
	
	/**
	 * Source paths parsed from the "src" extra in the picker modes; index i lines up with index i
	 * of sourceIsFolderFlags.
	 */
	private List sourcePaths;
	/**
	 * Entries "1" (folder) or "0" (file), parsed from the "dir" extra in the same order as
	 * sourcePaths.
	 */
	private List sourceIsFolderFlags;
	/**
	 * Flipped by the right button in selection mode; decides whether the next press selects or
	 * clears every item.
	 */
	boolean allSelected;
	List<FileListItem> fileItems;
	LocalFileAdapter fileAdapter;
	CircleProgressDialog progressDialog;
	boolean selectionMode;	
	SoapRequestTask currentTask;
	FileListItem currentItem;
	private View searchButton;
	ImageView rightSeparator2;
	private ImageView leftSeparator2;
	Button cancelSelectButton;
	private ImageView cancelSeparator;
	private LinearLayout menuLayout;
	private TextView moveOrCopyLabel;
	
	private Button startButton;
	private Button cancelButton;
	/**
	 * Tasks of the current batch; in move modes its size is the total that successCount plus
	 * failCount must reach, and in other modes it is used as a countdown of pending delete
	 * replies.
	 */
	List<SoapRequestTask> selectedTasks;
	List<TransferRecord> results = new ArrayList();
	Handler handler = new DownloadHandler(this);

	Sardine webdavClient;
	/**
	 * Built in initRequest from the SOAP host and either the WebDAV port or the SSL port.
	 */
	String webdavBaseUrl;
	String homePath;

	private BroadcastReceiver fileReceiver;
	LinearLayout startLayout;
	
	/**
	 * Content URI returned for request 1001, set just before FileUploadTask is started.
	 */
	Uri pickedUri;
	
	/**
	 * While true, every onResume starts a new FileUploadTask.
	 */
	boolean pendingUpload;
	/**
	 * Collects the text before each occurrence of symbol; text after the last symbol is dropped,
	 * so "a|b|" gives [a, b] and "a|b" gives only [a]. With no symbol at all the whole string
	 * becomes the single entry. A null str throws NullPointerException when the buffer is built.
	 */
	private List splitPath(String str, String symbol){
		List list = new ArrayList();
		StringBuffer sb = new StringBuffer(str);		
		// Without this branch a string with no separator would yield an empty list instead of one
		// entry.
		if (sb.indexOf(symbol) != -1) {
			int index = 0;
			while (true) {
				index = sb.indexOf(symbol);
				if (index == -1) {
					break;
				}
				String temp = sb.substring(0, index);
				list.add(temp);
				// Removing the piece together with its separator lets the next indexOf find the
				// following separator from the new start.
				sb.delete(0, index + 1);
			}
		} else {
			list.add(sb.toString());
		}
		return list;
	}

	/**
	 * Drops one leading "|" and guarantees a leading "/", so "|/Music" becomes "/Music" and "docs"
	 * becomes "/docs".
	 */
	private String normalizePath(String path){
		String realPath = path;
		if(path.startsWith(pathSeparator)){
			realPath = path.substring(1);
		}
		realPath = realPath.startsWith("/") ? realPath : "/" + realPath;
		return realPath;
	}
	
	/**
	 * Called once from onCreate; onDestroy unregisters the same receiver, so the two calls must
	 * stay paired.
	 */
	private void  registerFileReceiver(){
		fileReceiver = new PrivateFileReceiver(this);
		IntentFilter filter = new IntentFilter("com.lenovo.homecloud.PrivateFileActivity");
		registerReceiver(fileReceiver, filter);
	}

	/**
	 * Normalizes like normalizePath, then percent-encodes in UTF-8 while keeping slashes and using
	 * %20 for spaces. For example "|/My File/a b" turns into "/My%20File/a%20b", because
	 * URLEncoder writes spaces as "+" and slashes as "%2F". If encoding fails, the unencoded path
	 * still passes through the two replacements.
	 */
	final String encodePath(String path) {
		if (path.startsWith(pathSeparator)) {
			path = path.substring(1);
		}
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		String encodedPath = path;
		try {
			encodedPath = URLEncoder.encode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only the "+" signs that URLEncoder produced for spaces exist at this point, since a
		// literal "+" in the input was already encoded as "%2B".
		return encodedPath.replaceAll("\\+", "%20").replaceAll("%2F", "/");
	}
	
	
	private void  unregisterFileReceiver(){
		unregisterReceiver(fileReceiver);
	}
	
	/**
	 * Reads preferences, clears any stored remote lock, builds the WebDAV base URL and the lists,
	 * then sends the first listing request for the mode in the intent flags. The lists must exist
	 * before initViews hands fileItems to the adapter, and before the asynchronous reply clears
	 * and refills that list.
	 */
	private void initRequest(){
		// Must come before refreshRemote, which reads the stored file token and path.
		SharedPrefsHelper.initPreferences(this);
		refreshRemote();
		// A WebDAV port of -1 switches to https on the SSL port; otherwise plain http on the
		// WebDAV port is used.
		if(((BeaconApplication)getApplication()).getWebdavport() != -1){
			webdavBaseUrl = "http://" + SoapClient.getHost() + ":"
					+ ((BeaconApplication)getApplication()).getWebdavport();
		}else {
			webdavBaseUrl = "https://" + SoapClient.getHost() + ":"
					+ ((BeaconApplication)getApplication()).getWebdavsslport();
		}
		homePath = AppPaths.webdavDir;
		selectedTasks = new ArrayList();
		fileItems = new ArrayList();
		selectionMode = false;
		
		// Created here so the copy requests sent from the start button have a callback to report
		// to.
		fileCallback = new FileOperationCallback(this);
		// progressDialog is built in onCreate before this method runs; the dialog stays up until a
		// reply or failure dismisses it.
		if(progressDialog != null && !progressDialog.isShowing() && !isFinishing()){
			progressDialog.show();
		}
		// Flags 1, 3 and 4 open the public root, 2, 5 and 6 the private root, 7 to 9 a fixed media
		// folder, 10 and 11 a folder given in the "path" extra, and 20 whichever the extra names.
		// Any other flag sends no request.
		switch(getIntent().getFlags()){
		case 1:
		case 3:
		case 4:
			if(currentPath == null){
				// Public root: currentPath becomes "|", which later checks compare against to
				// detect the root.
				currentTask = ServiceRequestFactory.getInstance().publicDirListGet(this);
				currentPath = pathSeparator;
			}else{
				currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
			}
			break;
		case 2:
		case 5:
		case 6:
			if(currentPath == null){
				// Private root: currentPath stays null, which handleBack reads as "finish on
				// back".
				currentTask = ServiceRequestFactory.getInstance().privateDirListGet(this);
			}else{
				currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
			}
			break;
		case 7:
			currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(AppPaths.getPhotoType()), this);
			// For example a photo type of "Photo" gives currentPath "|/Photo", while the request
			// uses the prefix-stripped form.
			currentPath = pathSeparator+File.separator+AppPaths.getPhotoType();
			break;
		case 8:
			currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(AppPaths.getMusicType()), this);
			currentPath = pathSeparator+File.separator+AppPaths.getMusicType();
			break;
		case 9:
			currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(AppPaths.getVideoType()), this);
			currentPath = pathSeparator+File.separator+AppPaths.getVideoType();
			break;
		case 10:
			// Flag 10 adds the public "|/" prefix to the extra, while flag 11 below uses the extra
			// unchanged.
			currentPath = pathSeparator+File.separator+getIntent().getStringExtra("path");
			currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
			break;
		case 11:
			currentPath = getIntent().getStringExtra("path");
			currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
			break;
		case 20:
			currentPath = getIntent().getStringExtra("path");
			// The "path" extra must be present for flag 20, because equals is called on it; the
			// two keywords select a root listing instead of a folder path.
			if (currentPath.equals("publicFile")) {
				currentTask = ServiceRequestFactory.getInstance()
						.publicDirListGet(this);
				currentPath = pathSeparator;
			} else if (currentPath.equals("privateFile")) {
				currentTask = ServiceRequestFactory.getInstance()
						.privateDirListGet(this);
				currentPath = null;
			}else {
				currentTask = ServiceRequestFactory.getInstance()
						.fileListGet(FileTools.stripPrefixMarker(currentPath), this);
			}
			break;
			
		}		
	}
	
	/**
	 * Opens currentItem in another app through a URL on FileUtil.ip and FileUtil.port ending in
	 * "/smb=" followed by the encoded host and path. Unlike encodePath, the whole host-plus-path
	 * string is encoded, slashes included: host "nas" and item "|/a b.mp4" give "nas%2Fa+b.mp4".
	 * currentItem must be set before the call. A missing viewer shows the no-app toast; any other
	 * failure shows the open-failed toast.
	 */
	final void openFileWithWebdav(String mimeType) {
		try {
			String encodedPath = URLEncoder.encode(SoapClient.getHost() + normalizePath(currentItem.getPath()), "UTF-8");
			String portSt = "http://" + FileUtil.ip + ":" + FileUtil.port
					+ "/smb=";
			Uri uri = Uri.parse(portSt + encodedPath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimeType);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), com.lenovo.homecloud.R.string.no_app_open_file,
					Toast.LENGTH_SHORT).show();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Toast.makeText(getApplicationContext(), com.lenovo.homecloud.R.string.webdav_file_open_fail,
					Toast.LENGTH_SHORT).show();
		} catch (Exception e2) {
			e2.printStackTrace();
			Toast.makeText(getApplicationContext(), com.lenovo.homecloud.R.string.webdav_file_open_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * updateTitleVisibility compares the title text, so it has to run after setText.
	 */
	final void setTitleText(String text){
		title.setText(text);
		updateTitleVisibility();
	}

	
	/**
	 * If a file token is stored and its stored URL points at the current SOAP host, UnlockTask
	 * runs with that token and path and no WebDAV client. A stored path that is not a valid URL is
	 * only logged.
	 */
	private void refreshRemote(){
		if(SharedPrefsHelper.getFileToken() != null){
			try {
				if(SoapClient.getHost().equals(new URL(SharedPrefsHelper.getFilePath()).getHost())){
					new UnlockTask(SharedPrefsHelper.getFileToken(), SharedPrefsHelper.getFilePath(), null).execute();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Binds views and listeners, then configures adapter and visibility per flag. It must run
	 * after initRequest, because the adapter wraps the fileItems list created there.
	 */
	private void initViews(){
		rightSeparator2 = (ImageView) findViewById(com.lenovo.homecloud.R.id.right_separator);
		leftSeparator2 = (ImageView) findViewById(com.lenovo.homecloud.R.id.left_separator);
		searchButton = findViewById(com.lenovo.homecloud.R.id.search_button);
		menuLayout = (LinearLayout) findViewById(com.lenovo.homecloud.R.id.menu);
		fileListView = (ListView)findViewById(com.lenovo.homecloud.R.id.file_list);		
		startButton = (Button)findViewById(com.lenovo.homecloud.R.id.start);
		cancelButton = (Button)findViewById(com.lenovo.homecloud.R.id.btn_cancel);
		startLayout = (LinearLayout) findViewById(com.lenovo.homecloud.R.id.start_linear);
		startButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		downloadButton = (Button) findViewById(com.lenovo.homecloud.R.id.muti_download);
		copyButton = (Button) findViewById(com.lenovo.homecloud.R.id.muti_copyto);
		moveButton = (Button) findViewById(com.lenovo.homecloud.R.id.muti_moveto);
		deleteButton = (Button)findViewById(com.lenovo.homecloud.R.id.muti_delete);
		settingButton = (Button)findViewById(com.lenovo.homecloud.R.id.setting_button);
		settingLayout = (LinearLayout) findViewById(com.lenovo.homecloud.R.id.setting_layout);
		privateGuideLayout = (RelativeLayout) findViewById(com.lenovo.homecloud.R.id.guide_file_private);
		settingButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		moveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		emptyView = (ImageView) findViewById(com.lenovo.homecloud.R.id.nofile);
		drawer = (SlidingDrawer) findViewById(com.lenovo.homecloud.R.id.sliding_drawer);
		moveOrCopyLabel = (TextView) findViewById(com.lenovo.homecloud.R.id.move_or_copy);
		cancelSelectButton = (Button) findViewById(com.lenovo.homecloud.R.id.cancel_button);
		cancelSelectButton.setOnClickListener(this);
		cancelSeparator = (ImageView) findViewById(com.lenovo.homecloud.R.id.cancel_separator);
		// Flags 1, 2 and 10 to 11 build a browsing adapter. Flags 3 to 6 build a destination
		// picker: they parse the sources, hide item actions and label the start button for copy
		// (4, 6) or move (3, 5). Flags 7 to 9 browse a media folder, and flag 20 picks an upload
		// destination with a confirm button.
		switch(getIntent().getFlags()){
		case 1:
			fileAdapter = new LocalFileAdapter(this, fileItems, selectionMode, false, true, fileListView);
			startLayout.setVisibility(View.GONE);
			drawer.setVisibility(View.VISIBLE);
			break;
		case 2:
		case 10:
		case 11:
			fileAdapter = new LocalFileAdapter(this, fileItems, selectionMode, false, true, fileListView);
			startLayout.setVisibility(View.GONE);
			drawer.setVisibility(View.VISIBLE);
			break;	
		case 4:
			// Splitting relies on the "|" terminator after every entry, as onClick writes it, so
			// the last entry is kept.
			sourcePaths = splitPath(getIntent().getStringExtra("src"), pathSeparator);
			fileAdapter = new LocalFileAdapter(this, fileItems, false, false, false, fileListView);
			fileAdapter.hideActions(true);
			startLayout.setVisibility(View.VISIBLE);
			startButton.setText(getResources().getString(com.lenovo.homecloud.R.string.start_copy));
			sourceIsFolderFlags = splitPath(getIntent().getStringExtra("dir"), pathSeparator);
			rightSeparator2.setVisibility(View.VISIBLE);
			drawer.setVisibility(View.GONE);
			moveOrCopyLabel.setVisibility(View.VISIBLE);			
			moveOrCopyLabel.setText(getResources().getString(com.lenovo.homecloud.R.string.file_list_menu_copyto));
			title.setTextSize(getResources().getDimensionPixelSize(com.lenovo.homecloud.R.dimen.common_textsize_type16));
			// At the public root "|" the start bar is hidden, so the root itself cannot be chosen
			// as destination; onMessageReply shows it again once a folder listing arrives.
			if(pathSeparator.equals(currentPath)){
				startLayout.setVisibility(View.GONE);
			}else{
				startLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 6:
			sourcePaths = splitPath(getIntent().getStringExtra("src"), pathSeparator);
			fileAdapter = new LocalFileAdapter(this, fileItems, false, false, false, fileListView);
			fileAdapter.hideActions(true);
			startLayout.setVisibility(View.VISIBLE);
			startButton.setText(getResources().getString(com.lenovo.homecloud.R.string.start_copy));
			sourceIsFolderFlags = splitPath(getIntent().getStringExtra("dir"), pathSeparator);
			rightSeparator2.setVisibility(View.VISIBLE);
			drawer.setVisibility(View.GONE);
			moveOrCopyLabel.setVisibility(View.VISIBLE);
			moveOrCopyLabel.setText(getResources().getString(com.lenovo.homecloud.R.string.file_list_menu_copyto));
			title.setTextSize(getResources().getDimensionPixelSize(com.lenovo.homecloud.R.dimen.common_textsize_type16));
			if(pathSeparator.equals(currentPath)){
				startLayout.setVisibility(View.GONE);
			}else{
				startLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			sourcePaths = splitPath(getIntent().getStringExtra("src"), pathSeparator);
			fileAdapter = new LocalFileAdapter(this, fileItems, false, false, false, fileListView);
			fileAdapter.hideActions(true);
			startLayout.setVisibility(View.VISIBLE);
			startButton.setText(getResources().getString(com.lenovo.homecloud.R.string.start_move));
			sourceIsFolderFlags = splitPath(getIntent().getStringExtra("dir"), pathSeparator);
			drawer.setVisibility(View.GONE);
			rightSeparator2.setVisibility(View.VISIBLE);
			moveOrCopyLabel.setVisibility(View.VISIBLE);
			moveOrCopyLabel.setText(getResources().getString(com.lenovo.homecloud.R.string.file_list_menu_moveto));
			title.setTextSize(getResources().getDimensionPixelSize(com.lenovo.homecloud.R.dimen.common_textsize_type16));
			if(pathSeparator.equals(currentPath)){
				startLayout.setVisibility(View.GONE);
			}else{
				startLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 5:
			sourcePaths = splitPath(getIntent().getStringExtra("src"), pathSeparator);
			fileAdapter = new LocalFileAdapter(this, fileItems, false, false, false, fileListView);
			fileAdapter.hideActions(true);
			startLayout.setVisibility(View.VISIBLE);
			startButton.setText(getResources().getString(com.lenovo.homecloud.R.string.start_move));
			sourceIsFolderFlags = splitPath(getIntent().getStringExtra("dir"), pathSeparator);
			drawer.setVisibility(View.GONE);
			rightSeparator2.setVisibility(View.VISIBLE);
			moveOrCopyLabel.setVisibility(View.VISIBLE);
			moveOrCopyLabel.setText(getResources().getString(com.lenovo.homecloud.R.string.file_list_menu_moveto));
			title.setTextSize(getResources().getDimensionPixelSize(com.lenovo.homecloud.R.dimen.common_textsize_type16));
			if(pathSeparator.equals(currentPath)){
				startLayout.setVisibility(View.GONE);
			}else{
				startLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 7:
		case 8:
		case 9:
			fileAdapter = new LocalFileAdapter(this, fileItems, selectionMode, false, true, fileListView);
			startButton.setVisibility(View.GONE); 
			drawer.setVisibility(View.VISIBLE);
			break;
		case 20:
			fileAdapter = new LocalFileAdapter(this, fileItems, false, false, false, fileListView);
			startLayout.setVisibility(View.VISIBLE);
			startButton.setText(getResources().getString(com.lenovo.homecloud.R.string.confirm));
			drawer.setVisibility(View.GONE);
			moveOrCopyLabel.setVisibility(View.VISIBLE);
			moveOrCopyLabel.setText(getResources().getString(com.lenovo.homecloud.R.string.file_list_uploadto));
			title.setTextSize(getResources().getDimensionPixelSize(com.lenovo.homecloud.R.dimen.common_textsize_type16));
			break;
		}
		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(new FileItemClickListener(this));
		fileListView.setOnItemLongClickListener(new FileItemLongClickListener(this));
		// Only the two plain browsing modes hide the right separator here.
		if(1 == getIntent().getFlags()
				|| 2 == getIntent().getFlags()){
			rightSeparator2.setVisibility(View.GONE);
		}else{
			rightSeparator2.setVisibility(View.VISIBLE);
		}
		searchButton.setOnClickListener(this);
		// Other flags reach updateTitleVisibility later through setTitleText or onResume.
		if(getIntent().getFlags() == 1){
			updateTitleVisibility();
		}
	}
	
	/**
	 * With selection on, the title prompts for a choice and sits between the cancel and right
	 * buttons. The bulk menu appears with all four action buttons disabled and greyed, and the
	 * drawer and setting panel are hidden. With selection off, the title shows the display path
	 * and the new-file icon and drawer return.
	 */
	final void updateSelectionUi() {
		if (selectionMode) {
			setTitleText(getResources().getString(
					com.lenovo.homecloud.R.string.file_list_pleaseSelect));
			((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(
					RelativeLayout.LEFT_OF, com.lenovo.homecloud.R.id.right_button);
			((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(
					RelativeLayout.RIGHT_OF, com.lenovo.homecloud.R.id.cancel_button);
			menuLayout.setVisibility(View.VISIBLE);
			drawer.setVisibility(View.GONE);
			// The actions stay disabled until select-all in onClick or code elsewhere enables
			// them.
			copyButton.setClickable(false);
			deleteButton.setClickable(false);
			downloadButton.setClickable(false);
			moveButton.setClickable(false);
			copyButton.setTextColor(getResources().getColor(
					com.lenovo.homecloud.R.color.video_list));
			deleteButton.setTextColor(getResources().getColor(
					com.lenovo.homecloud.R.color.video_list));
			downloadButton.setTextColor(getResources().getColor(
					com.lenovo.homecloud.R.color.video_list));
			moveButton.setTextColor(getResources().getColor(
					com.lenovo.homecloud.R.color.video_list));
			leftButton.setVisibility(View.GONE);
			cancelSelectButton.setVisibility(View.VISIBLE);
			hideSettingLayout();
			cancelSeparator.setVisibility(View.GONE);
			leftSeparator.setVisibility(View.INVISIBLE);
		} else {
			rightSeparator2.setVisibility(View.GONE);
			setTitleText(FileTools.getDisplayPath(this, currentPath));
			leftButton.setVisibility(View.VISIBLE);
			cancelSelectButton.setVisibility(View.GONE);
			cancelSelectButton.setVisibility(View.GONE);
			updateTitleVisibility();
			menuLayout.setVisibility(View.GONE);
			rightButton.setBackgroundResource(com.lenovo.homecloud.R.drawable.menu_newfile_selector);
			rightButton.setText(null);
			drawer.setVisibility(View.VISIBLE);
			leftSeparator.setVisibility(View.VISIBLE);
			((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(
					RelativeLayout.RIGHT_OF, com.lenovo.homecloud.R.id.left_button);
		}
	}

	/**
	 * Checks in order: an open drawer is closed; a null currentPath finishes; a missing or showing
	 * progress dialog ignores the press while a request is in flight. Otherwise the last path
	 * segment is removed and the parent is listed, or the activity finishes when it is already at
	 * its top level.
	 */
	private void handleBack() {
		if ((null != slidingDrawer) && slidingDrawer.isOpened()) {
			slidingDrawer.close();
			return;
		} else if (currentPath == null) {
			finish();
			overridePendingTransition(com.lenovo.homecloud.R.anim.left_in,
					com.lenovo.homecloud.R.anim.right_out);
			return;
		} else if(progressDialog == null || progressDialog.isShowing() || currentPath == null) {
			return;
		}else{
			Log.e("janedoe", "back");
			StringBuffer sb = new StringBuffer(currentPath);
			int lps = currentPath.lastIndexOf(File.separator);
			String temp = "Private";			
			
			// Matches a path with exactly one slash right after "Private", such as "Private/x",
			// where lastIndexOf gives 7, the length of "Private"; backing out of that level
			// finishes the activity.
			if ((lps == temp.length()) && (currentPath.length() > temp.length())
					&& currentPath.substring(0, temp.length()).equals(temp)) {
				finish();
				overridePendingTransition(com.lenovo.homecloud.R.anim.left_in, com.lenovo.homecloud.R.anim.right_out);
				return;
			}
			int index = currentPath.indexOf(File.separator);		
			// A path without any slash, such as the public root "|", has no parent to go to.
			if(index == -1){
				finish();
				overridePendingTransition(com.lenovo.homecloud.R.anim.left_in,
						com.lenovo.homecloud.R.anim.right_out);
				return;
			}
			// Flags 7 to 9 start inside a media folder, so leaving it finishes the activity; other
			// modes just go up from it.
			if(AppPaths.getMusicType().equals(FileTools.stripPrefixMarker(currentPath))
					|| AppPaths.getVideoType().equals(FileTools.stripPrefixMarker(currentPath))
					|| AppPaths.getPhotoType().equals(FileTools.stripPrefixMarker(currentPath))){
				if(getIntent().getFlags() != 7 
						&& getIntent().getFlags() != 8
						&& getIntent().getFlags() != 9){
					currentPath = sb.substring(0, sb.lastIndexOf(File.separator));
				}else{
					finish();
					overridePendingTransition(com.lenovo.homecloud.R.anim.left_in,
							com.lenovo.homecloud.R.anim.right_out);
					return;
				}
			}else{
				// For example "|/Music/2020" becomes "|/Music".
				currentPath = sb.substring(0, sb.lastIndexOf(File.separator));
			}
			index = currentPath.indexOf(File.separator);
			// A parent without a slash is a root, for example "|/a" going up to "|", so the root
			// listing for the mode is requested instead of fileListGet.
			if(index == -1){
				
				if(progressDialog != null && !progressDialog.isShowing()){
					progressDialog.show();
				}
				switch (getIntent().getFlags()) {
				case 1:
				case 3:
				case 4:
				case 10:
				case 20:
					currentTask = ServiceRequestFactory.getInstance()
							.publicDirListGet(this);
					break;
				case 2:
				case 5:
				case 6:
				case 11:
					currentTask = ServiceRequestFactory.getInstance()
							.privateDirListGet(this);
					break;
				case 7:
				case 8:
				case 9:
					finish();
					overridePendingTransition(com.lenovo.homecloud.R.anim.left_in,
							com.lenovo.homecloud.R.anim.right_out);
					return;
				}
			}else{
				if(progressDialog != null && !progressDialog.isShowing() && !isFinishing()){
					progressDialog.show();
				}
				currentTask = ServiceRequestFactory
						.getInstance().fileListGet(
								FileTools.stripPrefixMarker(currentPath), this);
			}
		}
	}
	
	
	/**
	 * Does nothing unless selection mode is on; otherwise every item is deselected and the right
	 * button, title and adapter return to browsing.
	 */
	final void exitSelectionMode() {
		if (selectionMode) {
			for (FileListItem item : fileItems) {
				item.setSelected(false);
			}
			selectionMode = false;
			rightButton.setBackgroundResource(com.lenovo.homecloud.R.drawable.menu_newfile_selector);
			rightButton.setText(null);
			updateSelectionUi();
			fileAdapter.setSelectionMode(selectionMode);
		}
	}
	
	/**
	 * The caller's onActivityResult receives resultCode 1 after this activity finishes.
	 */
	final void finishWithResult(){
		setResult(1);
		finish();
		overridePendingTransition(com.lenovo.homecloud.R.anim.left_in, com.lenovo.homecloud.R.anim.right_out);
	}
	
	/**
	 * Each dialog is checked before dismissal, so calling this when neither is shown has no
	 * effect.
	 */
	final void dismissDialogs(){
		if(progressDialog != null && progressDialog.isShowing() && this != null && !isFinishing()){
			progressDialog.dismiss();
		}
		if(fileAdapter.getWaitDialog() != null && fileAdapter.getWaitDialog().isShowing()){
			fileAdapter.getWaitDialog().dismiss();
		}
	}
	final void hideSettingLayout(){
		settingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The setting panel is shown only in flag 1, when the title equals the public-file label (with
	 * or without a trailing newline) and currentPath is exactly "|". The search button is hidden
	 * in all picker modes (3 to 6 and 20).
	 */
	private void updateTitleVisibility(){
		if(title != null){
			boolean isPublicRoot = false;
			if(getString(com.lenovo.homecloud.R.string.public_file_btn).equals(title.getText().toString())){
				isPublicRoot = true;
			}
			if((getString(com.lenovo.homecloud.R.string.public_file_btn)+"\n").equals(title.getText().toString())){
				isPublicRoot = true;
			}
			if(isPublicRoot){
				if(pathSeparator.equals(currentPath)){
					isPublicRoot = true;
				}else{
					isPublicRoot = false;
				}
			}else{
				isPublicRoot = false;
			}
			if(getIntent().getFlags() == 1 && isPublicRoot){
				settingLayout.setVisibility(View.VISIBLE);
			}else{
				settingLayout.setVisibility(View.GONE);
			}
			switch(getIntent().getFlags()){
			case 3:
			case 4:
			case 5:
			case 6:
			case 20:
				searchButton.setVisibility(View.GONE);
				break;
			default:
			}
			rightSeparator2.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the most recently started request, whether listing, copy or refresh.
	 */
	public SoapRequestTask getCurrentTask() {
		return currentTask;
	}

	/**
	 * Nothing is done at send time; all handling happens in onMessageReply and onMessageFailed.
	 */
	@Override
	public void onMessageSent(int messageId){
		
	}
	
	/**
	 * Dispatches each reply by message id. A null result is treated as a timeout, and the result
	 * strings "0000" and "9995" to "9999" select the toast shown. Listing replies (18, 44) rebuild
	 * fileItems; operation replies either refresh the current folder or, in move modes, add to the
	 * batch tally.
	 */
	@Override
	public void onMessageReply(int messageId, int status, String result){
		if(result == null){
			Toast.makeText(this, com.lenovo.homecloud.R.string.file_list_timeout, Toast.LENGTH_SHORT).show();
			dismissDialogs();
			// For these ids the stale list is cleared so the screen shows the empty view rather
			// than an old folder.
			switch(messageId){
			case(18):
			case(20):
			case(25):
			case(29):
			case(30):
			case(43):
			case(44):
				fileItems.clear();
				fileAdapter.notifyDataSetChanged();
				setTitleText(FileTools.getDisplayPath(this, currentPath));
				if(fileAdapter.getCount() == 0){
					rightButton.setBackgroundResource(com.lenovo.homecloud.R.drawable.menu_newfile_selector);
					rightButton.setText(null);
					emptyView.setVisibility(View.VISIBLE);
				}else{
					emptyView.setVisibility(View.GONE);
				}
				break;
			}
			return ;
		}
		switch(messageId){
		case 18:
			Log.e("janedoe", currentPath);
			isLoading = false;
			if("9998".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.directory_not_exist), Toast.LENGTH_SHORT).show();
				dismissDialogs();
				// Moves currentPath up one level without requesting a new listing: "|/a/b/" loses
				// its trailing slash, then becomes "|/a".
				if(currentPath.lastIndexOf(File.separator) != -1) {
					if(currentPath.endsWith(File.separator))
						currentPath = currentPath.substring(0, currentPath.length()-1);
					
					currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
				}
			} else if ("9999".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				dismissDialogs();
				if(currentPath.lastIndexOf(File.separator) != -1) {
					if(currentPath.endsWith(File.separator))
						currentPath = currentPath.substring(0, currentPath.length()-1);
					
					currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
				}
			} 
			else {
				try {
					// Each entry must carry name, mtime, mask, size, thumburl, mintype and type,
					// or getString throws. Items parsed before a JSONException stay in the list
					// and are still shown.
					JSONArray filesInfo = new JSONArray(result);
					fileItems.clear();
					for (int i = 0; i < filesInfo.length(); i++) {
						FileListItem file = new FileListItem();
						JSONObject f = filesInfo.getJSONObject(i);
						String fileName = f.getString("name");
						String fileTime = f.getString("mtime");
						String fileMask = f.getString("mask");
						String fileSize = f.getString("size");
						String thumbUrl = f.getString("thumburl");
						String mimeType = f.getString("mintype");
						String fileType = f.getString("type");
						file.setFileName(fileName);
						// Only a type of "dir" marks a folder; any other value is treated as a
						// file.
						file.setFolder("dir".equals(fileType));
						file.setMask(fileMask);
						file.setModifiedTime(fileTime);
						file.setFileSize(fileSize);
						file.setFileTime(fileTime);
						file.setThumbUrl(thumbUrl);
						file.setMimeType(mimeType);
						// For example currentPath "|/docs" and name "a.txt" give "|/docs/a.txt",
						// which keeps the public marker for later stripping.
						file.setPath(currentPath + File.separator + fileName);
						fileItems.add(file);
					}
					FileTools.sortFiles(this, fileItems);
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					Log.e("janedoe", "path: "
							+ FileTools
									.stripPrefixMarker(currentPath));
				}

				
				setTitleText(FileTools.getDisplayPath(this,currentPath));
				fileAdapter.notifyDataSetChanged();
				dismissDialogs();
			}
			if(fileAdapter.getCount() == 0){
				rightButton.setBackgroundResource(com.lenovo.homecloud.R.drawable.menu_newfile_selector);
				rightButton.setText(null);
				emptyView.setVisibility(View.VISIBLE);
			}else{
				emptyView.setVisibility(View.GONE);
				// The private-folder guide appears once: only in flag 2 and while the stored
				// preference is true, after which it is set false and committed.
				if(getIntent().getFlags() == 2 && SharedPrefsHelper.getBooleanValue("guide_file_private")){
					privateGuideLayout.setVisibility(View.VISIBLE);
					privateGuideLayout.setOnClickListener(this);
					SharedPrefsHelper.setBooleanValue("guide_file_private", false);
					SharedPrefsHelper.commitPreferences();
				}
			}
			rightButton.setVisibility(View.VISIBLE);
			rightSeparator2.setVisibility(View.INVISIBLE);
			// Picker modes get their start bar back once a real folder is listed, undoing the
			// hiding at the public root.
			if(getIntent().getFlags() == 3
					|| getIntent().getFlags() == 4
					|| getIntent().getFlags() == 5
					|| getIntent().getFlags() == 6
					|| getIntent().getFlags() == 20){
				startLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 19:
			if("9996".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_share_data_not_exist), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			}else if("9997".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_not_belong_user), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			} else if("9998".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_nofile), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			} else if("9999".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			} else {
				dismissDialogs();
			}
			break;
		case 73:
		// In move modes (3, 5) each reply is only counted toward the batch. In other modes each
		// known code shows its own toast, and failure codes also dismiss the dialogs.
		case 20: //删除公用目录文件
			if("9995".equals(result)) { //不能删除公用目录(其实是默认文件夹)
				if(getIntent().getFlags() == 3
						|| getIntent().getFlags() == 5){
					++failCount;
				}else{
					Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.odm_error_cannot_delete_default_folder), Toast.LENGTH_SHORT).show();
					dismissDialogs();
				}
			}else if("9996".equals(result)) {  //文件夹名称不符合规则
				if(getIntent().getFlags() == 3
						|| getIntent().getFlags() == 5){
					++failCount;
				}else{
					Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.folder_format_not_correct), Toast.LENGTH_SHORT).show();
					dismissDialogs();
				}
			}else if("9997".equals(result)) {
				if(getIntent().getFlags() == 3
						|| getIntent().getFlags() == 5){
					++failCount;
				}else{
					Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_not_file), Toast.LENGTH_SHORT).show();
					dismissDialogs();
				}
			}
			else if("9998".equals(result)) {
				if(getIntent().getFlags() == 3
						|| getIntent().getFlags() == 5){
					++failCount;
				}else{
					Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_nofile), Toast.LENGTH_SHORT).show();
					dismissDialogs();
				}
			} else if("9999".equals(result)) {
				if(getIntent().getFlags() == 3
						|| getIntent().getFlags() == 5){
					++failCount;
				}else{
					Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
					dismissDialogs();
				}
			} else if("0000".equals(result)) {
				if(getIntent().getFlags() == 3
						|| getIntent().getFlags() == 5){
					++successCount;
				}else{
					Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_deletesuc), Toast.LENGTH_SHORT).show();
				}
			} 
			if(getIntent().getFlags() == 3 
					|| getIntent().getFlags() == 5){
				// The batch ends when every task has replied. For example with three tasks
				// answering "0000", "9999" and "0000", success 2 and fail 1 reach 3, so the folder
				// is relisted and the move-failed toast is shown. Only all-success finishes with
				// result 1.
				if(failCount+successCount == selectedTasks.size()){
					currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
					if(failCount > 0){
						Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_movefail), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, com.lenovo.homecloud.R.string.file_list_movesuc, Toast.LENGTH_SHORT).show();
						finishWithResult();
					}
				}
			}else{
				// Outside move modes selectedTasks acts as a countdown: each reply removes one
				// entry, and the folder is relisted when it empties. For example two pending
				// deletes reload only after the second reply. An empty or null list relists at
				// once.
				if(selectedTasks != null && selectedTasks.size() > 0){
					selectedTasks.remove(selectedTasks.size()-1);
					if(selectedTasks.size() == 0){
						// The public root must be reloaded with publicDirListGet, since "|"
						// stripped is not a folder path for fileListGet.
						if(pathSeparator.equals(currentPath)){
							currentTask = ServiceRequestFactory.getInstance().publicDirListGet(this);
						}else{
							currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
						}
					}
				}else{
					if(pathSeparator.equals(currentPath)){
						currentTask = ServiceRequestFactory.getInstance().publicDirListGet(this);
					}else{
						currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
					}
				}
			}
			break;
		case 25:
			// Same counting and refresh scheme as message 20, with folder-specific toasts.
			if("9995".equals(result)) { //不能删除公用目录
				if(getIntent().getFlags() == 3
						|| getIntent().getFlags() == 5){
					++failCount;
				}else{
					Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.odm_error_cannot_delete_share_folder), Toast.LENGTH_SHORT).show();
					dismissDialogs();
				}				
			}
			if("9996".equals(result)) { // 默认文件夹
				if(getIntent().getFlags() == 3
						|| getIntent().getFlags() == 5){
					++failCount;
				}else{
					Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.odm_error_cannot_delete_default_folder), Toast.LENGTH_SHORT).show();
					dismissDialogs();
				}				
			}
			if("9997".equals(result)) {
				if(getIntent().getFlags() == 3
						|| getIntent().getFlags() == 5){
					++failCount;
				}else{
					Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_not_dir), Toast.LENGTH_SHORT).show();
					dismissDialogs();
				}	
			}
			else if("9998".equals(result)) {
				if(getIntent().getFlags() == 3
						|| getIntent().getFlags() == 5){
					++failCount;
				}else{
					Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_nofile), Toast.LENGTH_SHORT).show();
					dismissDialogs();
				}				
			} else if("9999".equals(result)) {
				if(getIntent().getFlags() == 3
						|| getIntent().getFlags() == 5){
					++failCount;
				}else{
					Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
					dismissDialogs();
				}	
			} else if("0000".equals(result)) {
				if(getIntent().getFlags() == 3
						|| getIntent().getFlags() == 5){
					++successCount;
				}else{
					Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_deletesuc), Toast.LENGTH_SHORT).show();
				}
			} 
			if(getIntent().getFlags() == 3 
					|| getIntent().getFlags() == 5){
				if(failCount+successCount == selectedTasks.size()){
					currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
					if(failCount > 0){
						Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_movefail), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, com.lenovo.homecloud.R.string.file_list_movesuc, Toast.LENGTH_SHORT).show();
						finishWithResult();
					}
				}
			}else{
				if(selectedTasks != null && selectedTasks.size() > 0){
					selectedTasks.remove(selectedTasks.size()-1);
					if(selectedTasks.size() == 0){
						if(pathSeparator.equals(currentPath)){
							currentTask = ServiceRequestFactory.getInstance().publicDirListGet(this);
						}else{
							currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
						}
					}
				}else{
					if(pathSeparator.equals(currentPath)){
						currentTask = ServiceRequestFactory.getInstance().publicDirListGet(this);
					}else{
						currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
					}
				}
			}
			break;
		case 29:
			if("9999".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			} else {
				try {
					JSONArray filesInfo = new JSONArray(result);					
					// Only the first entry is read. An empty array makes getJSONObject throw,
					// which lands in the catch and just dismisses the dialogs.
					JSONObject f = filesInfo.getJSONObject(0);
					currentPath = f.getString("foldername");
					if(currentPath != null){
						// Drops the last character of the folder name, for example "Private/"
						// becomes "Private", before it is listed.
						currentPath = currentPath.substring(0, currentPath.length()-1);
					}					
					setTitleText(FileTools.getDisplayPath(this,currentPath));
					currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);

				} catch (JSONException e) {
					dismissDialogs();
				}
			} 
			// The adapter still holds the previous list at this point; the listing requested above
			// updates it later.
			if(fileAdapter.getCount() == 0){
				emptyView.setVisibility(View.VISIBLE);
			}
			else{
				emptyView.setVisibility(View.GONE);
			}
			rightButton.setVisibility(View.VISIBLE);
			break;
		case 30: //分享公共目录
			// On success the current folder is reloaded so the new share state appears; on failure
			// codes only a toast is shown and the dialogs are dismissed.
			if("0000".equals(result)){
				Toast.makeText(this,getResources().getString(com.lenovo.homecloud.R.string.file_list_sharesuc), Toast.LENGTH_SHORT).show();
				if(pathSeparator.equals(currentPath)){
					currentTask = ServiceRequestFactory.getInstance().publicDirListGet(this);
				}else{
					currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
				}
			}else if("9996".equals(result)){
				Toast.makeText(this,getResources().getString(com.lenovo.homecloud.R.string.file_list_same_folder_name_exist), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			} else if("9997".equals(result)){
				Toast.makeText(this,getResources().getString(com.lenovo.homecloud.R.string.odm_error_action_format_not_correct), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			} else if("9998".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_nofile), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			} else if("9999".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			}
			break;
		case 44:
			isLoading = false;
			if("9999".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			} else {
				try {
					JSONArray filesInfo = new JSONArray(result);
					fileItems.clear();
					for (int i = 0; i < filesInfo.length(); i++) {
						FileListItem file = new FileListItem();
						JSONObject f = filesInfo.getJSONObject(i);
						// Every entry is a folder here, read from "foldername" with "permissions"
						// instead of size, thumbnail and type.
						String fileName = f.getString("foldername");
						String fileTime = f.getString("mtime");
						String fileMask = f.getString("mask");
						String filePermission = f.getString("permissions");
						file.setFileName(fileName);
						file.setFolder(true);
						file.setMask(fileMask);
						file.setModifiedTime(fileTime);
						file.setPermission(filePermission);
						file.setFileTime(fileTime);
						file.setPath(currentPath + File.separator + fileName);
						fileItems.add(file);
					}
					FileTools.sortFiles(this, fileItems);
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					Log.e("janedoe", "path: "
							+ FileTools
									.stripPrefixMarker(currentPath));
				}

				
				setTitleText(FileTools.getDisplayPath(this,currentPath));
				fileAdapter.notifyDataSetChanged();
				dismissDialogs();
				// At this level the picker modes hide the start bar, the same rule initViews
				// applies at the public root.
				if(getIntent().getFlags() == 3 
						|| getIntent().getFlags() == 4 
						|| getIntent().getFlags() == 5 
						|| getIntent().getFlags() == 6
						|| getIntent().getFlags() == 20){
					startLayout.setVisibility(View.GONE);
				}
			}
			if(fileAdapter.getCount() == 0){
				emptyView.setVisibility(View.VISIBLE);
			}
			else{
				emptyView.setVisibility(View.GONE);
			}
			rightSeparator2.setVisibility(View.VISIBLE);
			break;
		case 71:
			// Mirrors message 30: a success reloads the current folder, failure codes only show
			// their toast.
			if("0000".equals(result)){
				Toast.makeText(this,getResources().getString(com.lenovo.homecloud.R.string.file_list_sharecanclesuc), Toast.LENGTH_SHORT).show();
				if(pathSeparator.equals(currentPath)){
					currentTask = ServiceRequestFactory.getInstance().publicDirListGet(this);
				}else{
					currentTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
				}
			}else if("9997".equals(result)){
				Toast.makeText(this,getResources().getString(com.lenovo.homecloud.R.string.odm_error_action_format_not_correct), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			}else if("9998".equals(result)){
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_nofile), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			} else if("9999".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			} 
			break;
		case 43:
			if("9997".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_share_morebig), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			}else if("9998".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_nofile), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			} else if("9999".equals(result)) {
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				dismissDialogs();
			} else {
				dismissDialogs();
			}
			break;
		}
	}


	/**
	 * Opens a WebDAV GET on the calling thread and reports true only when a stream came back
	 * without an exception. The stream is closed in finally, so no connection is left open on
	 * either path.
	 */
	public boolean remoteFileExists(String remotePath) {
		boolean exist = false;
		ConsumingInputStream inputStream = null;
		try {
			inputStream = webdavClient.get(remotePath);
			if (inputStream != null) {
				exist = true;
			} else {
				exist = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return exist;
	}
	
	/**
	 * A failed listing finishes the activity only when currentPath has no slash, meaning a root
	 * such as "|"; a null currentPath does nothing. A failed operation just dismisses the dialogs.
	 */
	@Override
	public void onMessageFailed(int messageId) {
		switch(messageId){
		case 18:
		case 29:
		case 44:
			if(currentPath != null && (currentPath.indexOf(File.separator) == -1)){
				finish();
				overridePendingTransition(com.lenovo.homecloud.R.anim.left_in,
						com.lenovo.homecloud.R.anim.right_out);
			}
			break;
		case 20:
		case 25:
		case 43:
			if(fileAdapter.getWaitDialog() != null && fileAdapter.getWaitDialog().isShowing()){
				fileAdapter.getWaitDialog().dismiss();
			}
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			break;
		}
			
	}

	/**
	 * Switches on resultCode first, then on requestCode. Result 1 opens the folder named by the
	 * "newFolder" extra, for example "|/docs" plus "new" gives "|/docs/new". Results 2 and 3 leave
	 * selection mode and reload the folder. Request 1001 starts an upload or releases the lock.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FileLog.error("johndoe","onActivityResult");
		switch (resultCode) {
		case 1:
			if(progressDialog != null && !progressDialog.isShowing()){
				if(resultCode == 1){
					progressDialog.show();
				}
			}
			// When the stripped path is null, the public root is reloaded instead of appending the
			// new folder name.
			if(FileTools.stripPrefixMarker(currentPath) == null){
				currentTask = ServiceRequestFactory.getInstance().publicDirListGet(this);
			}
			else{
				String name = data.getStringExtra("newFolder");
				if(!"".equals(name)){
					currentPath = currentPath + File.separator + name;
					currentTask = ServiceRequestFactory.getInstance()
							.fileListGet(FileTools.stripPrefixMarker(currentPath), this);
				}
			}
			break;
		case 2:
		case 3:
			// Same reset as exitSelectionMode, so the reloaded list is not shown with stale
			// selections.
			if (selectionMode) {
				for (FileListItem item : fileItems) {
					item.setSelected(false);
				}
				selectionMode = false;
				rightButton
						.setBackgroundResource(com.lenovo.homecloud.R.drawable.menu_newfile_selector);
				rightButton.setText(null);
				updateSelectionUi();
				fileAdapter.setSelectionMode(selectionMode);
			}
			
			if(progressDialog != null && !progressDialog.isShowing()){
				if(resultCode == 1){
					progressDialog.show();
				}
			}
			if (pathSeparator.equals(currentPath)) {
				currentTask = ServiceRequestFactory.getInstance()
						.publicDirListGet(this);
			} else {
				currentTask = ServiceRequestFactory.getInstance()
						.fileListGet(FileTools.stripPrefixMarker(currentPath), this);
			}
			break;
		}
		switch (requestCode) {
		case 1001:
			// Acts only while a lock token is held and currentItem is an image. Returned data with
			// a URI starts the upload; otherwise UnlockTask runs with lockToken and remotePath.
			if (lockToken != null
					&& currentItem.getMimeType().contains("image")) {
				if (data != null && data.getData() != null) {
					pickedUri = data.getData();
					new FileUploadTask(this).execute();
					break;
				}
				new UnlockTask(lockToken, remotePath, webdavClient)
						.execute();
			}
			break;
		}
		// A child activity may have changed what the title and setting panel should show.
		updateTitleVisibility();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed(){
		// Back first leaves selection mode; only a second press navigates up through handleBack.
		if(selectionMode){
			for(FileListItem item : fileItems){
				item.setSelected(false);
			}
			selectionMode = false;
			rightButton.setBackgroundResource(com.lenovo.homecloud.R.drawable.menu_newfile_selector);
			rightButton.setText(null);
			updateSelectionUi();
			fileAdapter.setSelectionMode(selectionMode);
			return;
		}
		handleBack();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.lenovo.homecloud.R.id.cancel_button:
			for (FileListItem item : fileItems) {
				item.setSelected(false);
			}
			selectionMode = false;
			updateSelectionUi();
			fileAdapter.setSelectionMode(selectionMode);
			updateTitleVisibility();
			break;
		case com.lenovo.homecloud.R.id.right_button:
			// Outside selection mode the right button opens NewFileActivity for the current folder
			// with request code 1, whose result 1 is handled in onActivityResult.
			if (!selectionMode) {
				if (currentPath != null) {
					Intent intent = new Intent(this,
							NewFileActivity.class);
					intent.putExtra("path", currentPath);
					startActivityForResult(intent, 1);
					overridePendingTransition(com.lenovo.homecloud.R.anim.right_in,
							com.lenovo.homecloud.R.anim.left_out);
				} else {
					Toast.makeText(this,
							getResources().getString(com.lenovo.homecloud.R.string.file_list_pathisnull),
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			for (FileListItem item : fileItems) {
				if (allSelected) {
					item.setSelected(false);
				} else {
					item.setSelected(true);
				}
			}
			// Flips the select-all state after the loop has applied the old state's opposite to
			// every item.
			allSelected = allSelected ? false : true;
			if (allSelected) {
				rightButton.setText(getResources().getString(
						com.lenovo.homecloud.R.string.file_list_cancelall));
				copyButton.setClickable(true);
				deleteButton.setClickable(true);
				downloadButton.setClickable(true);
				moveButton.setClickable(true);
				copyButton.setTextColor(getResources().getColor(
						com.lenovo.homecloud.R.color.common_button_text_color));
				deleteButton.setTextColor(getResources().getColor(
						com.lenovo.homecloud.R.color.common_button_text_color));
				downloadButton.setTextColor(getResources().getColor(
						com.lenovo.homecloud.R.color.common_button_text_color));
				moveButton.setTextColor(getResources().getColor(
						com.lenovo.homecloud.R.color.common_button_text_color));
				boolean showFolder = false;
				for (FileListItem item : fileItems) {
					// items with a mask other than "0", "" or "9" cannot be deleted or moved
					if (!"0".equals(item.getMask()) && !"".equals(item.getMask())) {
						if(!"9".equals(item.getMask()))
							showFolder = true;						
					}
				}
				// Delete and move are disabled as soon as any item has a mask outside "0", "" and
				// "9". For example a single item with mask "1" greys out both, while copy and
				// download stay enabled.
				if (showFolder) {
					deleteButton.setClickable(false);
					deleteButton.setTextColor(getResources().getColor(
							com.lenovo.homecloud.R.color.video_list));
					moveButton.setClickable(false);
					moveButton.setTextColor(getResources().getColor(
							com.lenovo.homecloud.R.color.video_list));
				}
				// For example 120 items shows the too-many text, while 12 items shows the selected
				// label followed by "(12)".
				if(fileItems.size() >= maxSelection){
					setTitleText(getResources().getString(com.lenovo.homecloud.R.string.file_list_too_more_selected));
				}else{
					setTitleText(getResources().getString(com.lenovo.homecloud.R.string.file_list_hasSelect) + "(" + fileItems.size() + ")");
				}
			} else {
				rightButton.setText(getResources().getString(
						com.lenovo.homecloud.R.string.file_list_selectall));
				copyButton.setClickable(false);
				deleteButton.setClickable(false);
				downloadButton.setClickable(false);
				moveButton.setClickable(false);
				copyButton.setTextColor(getResources().getColor(
						com.lenovo.homecloud.R.color.video_list));
				deleteButton.setTextColor(getResources().getColor(
						com.lenovo.homecloud.R.color.video_list));
				downloadButton.setTextColor(getResources().getColor(
						com.lenovo.homecloud.R.color.video_list));
				moveButton.setTextColor(getResources().getColor(
						com.lenovo.homecloud.R.color.video_list));
				setTitleText(getResources().getString(
						com.lenovo.homecloud.R.string.file_list_pleaseSelect));
			}
			fileAdapter.notifyDataSetChanged();
			break;
		case com.lenovo.homecloud.R.id.left_button:
			if (selectionMode) {
				for (FileListItem item : fileItems) {
					item.setSelected(false);
				}
				selectionMode = false;
				rightButton
						.setBackgroundResource(com.lenovo.homecloud.R.drawable.menu_newfile_selector);
				rightButton.setText(null);
				updateSelectionUi();
				fileAdapter.setSelectionMode(selectionMode);
				return;
			} else {
				handleBack();
			}
			break;
		case com.lenovo.homecloud.R.id.search_button:
			Intent intent = new Intent(this,
					FileSearchList.class);
			intent.putExtra("path", currentPath);
			// The search screen gets the same flags, so it runs in the same browse or picker mode.
			intent.setFlags(getIntent().getFlags());
			startActivity(intent);
			overridePendingTransition(com.lenovo.homecloud.R.anim.right_in,
					com.lenovo.homecloud.R.anim.left_out);
			break;
		case com.lenovo.homecloud.R.id.muti_download:
			// Bulk download needs mounted external storage. The dialog is shown before
			// LoadSelectedItemsThread starts, and the thread is expected to dismiss it.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				progressDialog.show();
				new LoadSelectedItemsThread(this).start();
			}else{
				Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.task_no_sdcard), Toast.LENGTH_SHORT).show();
			}			
			break;
		case com.lenovo.homecloud.R.id.muti_moveto:
			String srcPaths = "";
			String dirs = "";
			// Each selected item adds its prefix-stripped path plus "|" to src, and "1|" for a
			// folder or "0|" for a file to dir. Paths p1 (folder) and p2 (file) give src "p1|p2|"
			// and dir "1|0|", the format splitPath reads with the trailing separator.
			for (FileListItem fileItem : fileItems) {
				if (fileItem.isSelected()) {
					srcPaths = srcPaths
							+ FileTools.stripPrefixMarker(fileItem
									.getPath()) + pathSeparator;
					if (fileItem.isFolder()) {
						dirs = dirs + "1" + pathSeparator;
					} else {
						dirs = dirs + "0" + pathSeparator;
					}
				}
			}
			intent = new Intent(this, CopyOrMoveActivity.class);
			// Flag 1 asks CopyOrMoveActivity for a move; the copy branch below sends flag 2. Both
			// use request code 2, whose result triggers a reload here.
			intent.setFlags(1);
			intent.putExtra("dir", dirs);
			intent.putExtra("src", srcPaths);
			startActivityForResult(intent, 2);
			overridePendingTransition(com.lenovo.homecloud.R.anim.right_in,
					com.lenovo.homecloud.R.anim.left_out);
			break;
		case com.lenovo.homecloud.R.id.muti_copyto:
			srcPaths = "";
			dirs = "";
			for (FileListItem fileItem : fileItems) {
				if (fileItem.isSelected()) {
					srcPaths = srcPaths
							+ FileTools.stripPrefixMarker(fileItem
									.getPath()) + pathSeparator;
					if (fileItem.isFolder()) {
						dirs = dirs + "1" + pathSeparator;
					} else {
						dirs = dirs + "0" + pathSeparator;
					}
				}
			}
			intent = new Intent(this, CopyOrMoveActivity.class);
			intent.setFlags(2);
			intent.putExtra("dir", dirs);
			intent.putExtra("src", srcPaths);
			startActivityForResult(intent, 2);
			overridePendingTransition(com.lenovo.homecloud.R.anim.right_in,
					com.lenovo.homecloud.R.anim.left_out);
			break;
		case com.lenovo.homecloud.R.id.muti_delete:
			int count = 0;
			for (FileListItem item : fileItems) {
				if (item.isSelected()) {
					++count;
				}
			}
			// The counters are reset before confirming; the deletion itself starts only from
			// DeleteSelectedClickListener.
			totalCount = count;
			deleteFailCount = 0;
			deleteSuccessCount = 0;
			final ConfirmCancelDialogHelper deleteDialog = new ConfirmCancelDialogHelper(this,
					getResources().getString(com.lenovo.homecloud.R.string.menu_list_delete),
					String.format(getResources().getString(
							com.lenovo.homecloud.R.string.file_list_mutidelete_confirm),
							String.valueOf(count)));
			deleteDialog.showWithListeners(new DeleteSelectedClickListener(this, deleteDialog), new DeleteCancelClickListener(this,  deleteDialog));
			break;
		case com.lenovo.homecloud.R.id.btn_cancel:
			// Reports resultCode 1 to the caller.
			finishWithResult();
			overridePendingTransition(com.lenovo.homecloud.R.anim.left_in, com.lenovo.homecloud.R.anim.right_out);
			break;
		case com.lenovo.homecloud.R.id.start:
			if(progressDialog != null && !progressDialog.isShowing() && !isFinishing()){
				progressDialog.show();
			}
			// Clears the previous batch and its counters, so move replies are tallied against this
			// batch only.
			selectedTasks.clear();
			failCount = 0;
			successCount = 0;
			// In upload-destination mode the chosen folder goes back in the "path" extra with
			// resultCode 20, and no copy is issued.
			if(getIntent().getFlags() == 20){
				Intent result = new Intent();
				result.putExtra("path", currentPath);
				setResult(20, result);
				finish();
				overridePendingTransition(com.lenovo.homecloud.R.anim.left_in, com.lenovo.homecloud.R.anim.right_out);
				return;
			}
			for(int i = 0; i < sourcePaths.size(); ++i){
				if("1".equals(sourceIsFolderFlags.get(i))){
					// Copying a folder into its own subtree is refused. The loop stops, but the
					// tasks already added for earlier sources still run.
					if(FileTools.isSubPath((String)sourcePaths.get(i), FileTools.stripPrefixMarker(currentPath))){
						Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_same_src), Toast.LENGTH_SHORT).show();
						dismissDialogs();
						break;
					}
					// The destination is the stripped current folder plus the last segment of the
					// source, so "/x/photos" copied into "/y" targets "/y/photos".
					selectedTasks.add(ServiceRequestFactory.getInstance().dirCopy(
							(String)sourcePaths.get(i), FileTools.stripPrefixMarker(currentPath)+File.separator+((String)sourcePaths.get(i)).substring(((String)sourcePaths.get(i)).lastIndexOf(File.separator)+1), fileCallback));
				}else{
					if(currentPath != null){
						selectedTasks.add(ServiceRequestFactory.getInstance().fileCopy(
								(String)sourcePaths.get(i), FileTools.stripPrefixMarker(currentPath)+File.separator+((String)sourcePaths.get(i)).substring(((String)sourcePaths.get(i)).lastIndexOf(File.separator)+1), fileCallback));
					}else{						
						// A file source with no current folder is skipped with a toast; the loop
						// goes on with the remaining sources.
						progressDialog.dismiss();
						Toast.makeText(this, getResources().getString(com.lenovo.homecloud.R.string.file_list_pathisnull), Toast.LENGTH_SHORT).show();
					}					
				}
			}
			break;
		case com.lenovo.homecloud.R.id.guide_file_private:
			privateGuideLayout.setVisibility(View.GONE);
			break;
		case com.lenovo.homecloud.R.id.setting_button:
			startActivity(new Intent(this, SettingHCCMediaShareFolderAcitivty.class));
			break;
		}
	}
	
	
	/**
	 * Set in initRequest; passed as the listener of every dirCopy and fileCopy request started
	 * from the start button.
	 */
	FileOperationCallback fileCallback;

	/**
	 * Chooses the title text from the flags, then builds the progress dialog, calls initRequest
	 * and initViews, and registers the receiver. The dialog must exist before initRequest, which
	 * shows it, and initRequest must precede initViews, which needs fileItems.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lenovo.homecloud.R.layout.privatefileactivity_layout);
		if(getIntent().getFlags() == 1){
			setupTitleBar(getString(com.lenovo.homecloud.R.string.public_file_btn),
					com.lenovo.homecloud.R.drawable.back_button_selector, com.lenovo.homecloud.R.drawable.menu_newfile_selector);
		}
		else if(getIntent().getFlags() == 2){
			setupTitleBar(getString(com.lenovo.homecloud.R.string.private_file_btn),
					com.lenovo.homecloud.R.drawable.back_button_selector, com.lenovo.homecloud.R.drawable.menu_newfile_selector);
		}else if(getIntent().getFlags() == 3
				|| getIntent().getFlags() == 5){
			setupTitleBar(getString(com.lenovo.homecloud.R.string.file_list_menu_moveto),
					com.lenovo.homecloud.R.drawable.back_button_selector, com.lenovo.homecloud.R.drawable.menu_newfile_selector);
		}else if(getIntent().getFlags() == 4
				|| getIntent().getFlags() == 6){
			setupTitleBar(getString(com.lenovo.homecloud.R.string.file_list_menu_copyto),
					com.lenovo.homecloud.R.drawable.back_button_selector, com.lenovo.homecloud.R.drawable.menu_newfile_selector);
		}else if(getIntent().getFlags() == 7){
			setupTitleBar(getString(com.lenovo.homecloud.R.string.file_list_p),
					com.lenovo.homecloud.R.drawable.back_button_selector, com.lenovo.homecloud.R.drawable.menu_newfile_selector);
		}else if(getIntent().getFlags() == 8){
			setupTitleBar(getString(com.lenovo.homecloud.R.string.file_list_m),
					com.lenovo.homecloud.R.drawable.back_button_selector, com.lenovo.homecloud.R.drawable.menu_newfile_selector);
		}else if(getIntent().getFlags() == 9){
			setupTitleBar(getString(com.lenovo.homecloud.R.string.video),
					com.lenovo.homecloud.R.drawable.back_button_selector, com.lenovo.homecloud.R.drawable.menu_newfile_selector);
		}else if(getIntent().getFlags() == 10){
			setupTitleBar(getString(com.lenovo.homecloud.R.string.public_file_btn),
					com.lenovo.homecloud.R.drawable.back_button_selector, com.lenovo.homecloud.R.drawable.menu_newfile_selector);
		}else if(getIntent().getFlags() == 11){
			setupTitleBar(getString(com.lenovo.homecloud.R.string.private_file_btn),
					com.lenovo.homecloud.R.drawable.back_button_selector, com.lenovo.homecloud.R.drawable.menu_newfile_selector);
		}else if(getIntent().getFlags() == 20){
			setupTitleBar(getString(com.lenovo.homecloud.R.string.file_list_uploadto),
					com.lenovo.homecloud.R.drawable.back_button_selector, com.lenovo.homecloud.R.drawable.menu_newfile_selector);
		}
		progressDialog = CircleProgressDialog.createCircleProgressDialog(this);
		// The dialog can be cancelled, and its key presses go to DialogBackKeyListener.
		progressDialog.setCancelable(true);
		progressDialog.setMessage(getResources().getString(com.lenovo.homecloud.R.string.proccess_wait));
		progressDialog.setOnKeyListener(new DialogBackKeyListener(this));
		initRequest();
		initViews();
		registerFileReceiver();
	}
	
	@Override
	protected void onDestroy(){
		FileLog.error("johndoe","onDestroy");
		// Dismissing a dialog that is still showing keeps it from outliving the destroyed window.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		// Balances the registration done in onCreate.
		unregisterFileReceiver();
		fileAdapter.resetPictureLoader();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		FileLog.error("johndoe","onResume");
		// Starts an upload on each resume for as long as pendingUpload stays true.
		if(pendingUpload){
			new FileUploadTask(this).execute();
		}
		updateTitleVisibility();
		super.onResume();
	}

}
