/*
 * Runs the main screen: onCreate clears the session token, builds the renderer manager, handles
 * any pending upgrade URL, and sets up a two-page pager with the media-sharing page at index 0 and
 * the file-management page at index 1. Unless the launch intent marks a first login, it binds the
 * task service and, when the application's net type is nonzero, connects the push socket and
 * starts the message and play-file services. onDestroy stops these again under the same net-type
 * test. Index 0 of pages is always treated as the media page: it gets the playback binder, title
 * clicks and the pause in onStop.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.homecloud.content.ProgressData;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.dialog.TransportSettingsDialog;
import com.lenovo.homecloud.browse2.RendererManager;
import com.lenovo.homecloud.network.SoapClient;
import com.lenovo.homecloud.network.SocketClient;
import com.lenovo.homecloud.upgrade.UpdateManager;
import com.lenovo.homecloud.view.BasePageView;
import com.lenovo.homecloud.view.FileManageView;
import com.lenovo.homecloud.view.MediaShareView;
import com.lenovo.homecloud.view.PopupMenuPanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseActivity implements ServiceConnection {
	private String tag = "MainActivity";
	private IMusicPlaybackService service = null;
	private ServiceToken serviceToken;
	/**
	 * Carries the MainLoadRunnable that onResume posts each time the screen comes to the front.
	 */
	Handler handler = new MainStatusHandler(this);
	
	/**
	 * Used only for the task-service binding; the activity itself is the ServiceConnection passed
	 * to the music playback binding in onStart.
	 */
	public ServiceConnection serviceConnection = new MainServiceConnection(this);
	
	private RendererManager rendererManager;
	private ImageButton fileUploadButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setupTitleBar(getString(R.string.media_share_title), R.drawable.top_setting_button_selector, R.drawable.top_task_button_selector);
		SharedPrefsHelper.initPreferences(getApplicationContext());
		initAndCheckUpdate();
		initViews();
	}

	private void initAndCheckUpdate() {

		//Clean File Token
		SessionState.setSessionToken(null);
		
		// Kept for the activity's lifetime so that onDestroy can call stopNmc on it.
		rendererManager = new RendererManager(getApplicationContext(), false);
		
		// The pending URL lives on the application object and is cleared after use, so the update
		// check runs once and not on every later onCreate.
		if(((BeaconApplication)getApplication()).getApkUrl()!=null){
			UpdateManager manager = new UpdateManager(this);
			String newApkUrl = ((BeaconApplication)getApplication()).getApkUrl();
			String apkName = newApkUrl.substring(newApkUrl.lastIndexOf("/"));
			manager.setDownloadInfo(apkName, newApkUrl);
			manager.checkUpdate();
			((BeaconApplication)getApplication()).setApkUrl(null);
		}
	}

	/**
	 * Lets unbindMessageService skip unbindService when no bind was made, since unbinding a
	 * connection that was never bound throws IllegalArgumentException.
	 */
	private boolean messageServiceBound = false;

	final void bindMessageService() {
		bindService(SessionState.taskServiceIntent, serviceConnection, BIND_AUTO_CREATE);
		messageServiceBound = true;
	}

	private void unbindMessageService() {
		if (serviceConnection != null && messageServiceBound) {
			unbindService(serviceConnection);
			messageServiceBound = false;
		}
	}

	ImageButton mediaShareButton;
	ImageButton dataManagerButton;
	private ViewPager viewPager;
	List pages;

	TextView taskNumView;

	private void initViews() {
		initShareButtons();
		initViewPager();
		taskNumView = (TextView) findViewById(R.id.task_num);
		// Puts a drop-down arrow to the right of the title; clicks on the title open the device
		// popup of page 0 in onClick.
		title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.home_drop_down_icon, 0);
		title.setOnClickListener(this);
		
		playControl.refreshRenderer();
		rightButton.setEnabled(false);
		// On a first login, only the transport settings dialog is shown here, so the task service
		// is not bound and no message service is started.
		if (getIntent().getBooleanExtra("first_login", false)) {
			startFirstLogin();
		} else {
			bindMessageService();
			System.out.println(SoapClient.getHost());
			if(((BeaconApplication)getApplication()).getNetType() != 0){
				// Integer.getInteger reads the system property "homecloud.push.port" and falls
				// back to 9475 when it is absent or not a number.
				startMessageService(SoapClient.getHost(), Integer.getInteger("homecloud.push.port", 9475));
				startService(new Intent(this,PlayFileService.class));
			}
		}

		guideSharePage = (RelativeLayout)findViewById(R.id.guide_share_page);
		guideFileManager = (RelativeLayout)findViewById(R.id.guide_file_manager);
		// The guide overlay is shown once: the flag is cleared and committed right away, so later
		// launches skip it.
		if(SharedPrefsHelper.getBooleanValue("guide_media_share")){
			guideSharePage.setVisibility(View.VISIBLE);
			SharedPrefsHelper.setBooleanValue("guide_media_share", false);
			SharedPrefsHelper.commitPreferences();
			
		}
		guideSharePage.setOnClickListener(this);
		guideFileManager.setOnClickListener(this);
		
		fileUploadButton = (ImageButton)findViewById(R.id.file_upload_button);
		fileUploadButton.setOnClickListener(this);
		
	}

	private void initShareButtons() {
		mediaShareButton = (ImageButton) findViewById(R.id.media_share);
		dataManagerButton = (ImageButton) findViewById(R.id.data_manager);
		mediaShareButton.setSelected(true);
		mediaShareButton.setOnClickListener(this);
		dataManagerButton.setOnClickListener(this);
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		pages = new ArrayList();
		pages.add(new MediaShareView(this));
		pages.add(new FileManageView(this));
		((BasePageView) pages.get(0)).setTitleView(title);
		viewPager.setAdapter(new MainPagerAdapter(this, pages));
		viewPager.setOnPageChangeListener(new MainPageChangeListener(this));
	}

	PopupWindow uploadPopup = null;
	private PopupMenuPanel uploadMenuView = null;
	
	private void showUploadMenu(View v){
		// The button acts as a toggle: a tap while the popup is showing closes it instead of
		// reopening it.
		if (null != uploadPopup && uploadPopup.isShowing() == true) {
			uploadPopup.dismiss();
		} else {
			this.initUploadMenu();
			int leftOffset = ((BeaconApplication)getBaseContext().getApplicationContext()).getScreenWidth() - uploadPopup.getWidth()/2- getResources()
					.getDimensionPixelOffset(R.dimen.right_button_weigth)*4;
            // Anchors the popup at the top-right of the window, 12 dp in from the right edge and
            // 60 dp down, converted to pixels for the current screen density.
            uploadPopup.showAtLocation(fileUploadButton, Gravity.RIGHT|Gravity.TOP, dpToPx(this, 12), dpToPx(this, 60));
		}
	}
	
	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density 1.33,
	 * 60 dp gives 79.8 + 0.5 = 80.3, which becomes 80.
	 */
	public static int dpToPx(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}

	private void initUploadMenu(){
		// The popup is built once and reused. Each entry's textResId holds a string resource id, and
		// the entries appear in the order added here.
		if (null == uploadPopup) {
			ArrayList<ProgressData> btnData = new ArrayList<ProgressData>();
			ProgressData pd1 = new ProgressData();
			pd1.setTextResId(R.string.upload_video);
			btnData.add(pd1);
			ProgressData pd2 = new ProgressData();
			pd2.setTextResId(R.string.upload_pictrue);
			btnData.add(pd2);
			ProgressData pd3 = new ProgressData();
			pd3.setTextResId(R.string.upload_music);
			btnData.add(pd3);
			ProgressData pd4 = new ProgressData();
			pd4.setTextResId(R.string.upload_file);
			btnData.add(pd4);
			
			// popupItemClickListener is a field initialised when the activity is constructed, so
			// it is already set by the time this runs.
			uploadMenuView = new PopupMenuPanel(this, btnData, popupItemClickListener, true);
			
			uploadMenuView.setTextCenter(true);
			uploadPopup = new PopupWindow(uploadMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// Focusable and outside-touchable, with a background set, so a touch outside the popup
			// closes it.
			uploadPopup.setFocusable(true);
			uploadPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.file_upload_menu_popup_bg));
			uploadPopup.setOutsideTouchable(true);
		}
	}
	
	AdapterView.OnItemClickListener popupItemClickListener = new MainItemClickListener(this);

	public void startFirstLogin() {
		new TransportSettingsDialog(this).showWithDismissListener(new MainDismissListener(this));
	}

	@Override
	public void onBackPressed() {
		// Back closes an open sliding drawer first; only when no drawer is open does it ask
		// whether to quit.
		if (slidingDrawer != null && slidingDrawer.isOpened()) {
			slidingDrawer.animateClose();
		} else {
			showQuitDialog();
		}
	}

	private RelativeLayout guideSharePage;
	RelativeLayout guideFileManager;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title:
			((MediaShareView) pages.get(0)).showDevicePopup();
			break;
		// Each tab button resumes its page before moving the pager to it, and keeps the two
		// buttons' selected states exclusive.
		case R.id.media_share:
			mediaShareButton.setSelected(true);
			dataManagerButton.setSelected(false);
			((BasePageView) pages.get(0)).onResume();
			viewPager.setCurrentItem(0);
			break;
		case R.id.data_manager:
			mediaShareButton.setSelected(false);
			dataManagerButton.setSelected(true);
			((BasePageView) pages.get(1)).onResume();
			viewPager.setCurrentItem(1);
			break;
		case R.id.guide_share_page:
		// Both guide overlays share one handler that just hides whichever overlay was tapped.
		case R.id.guide_file_manager:
			view.setVisibility(View.GONE);
			break;
		case R.id.right_button:
			startActivity(new Intent(this, TaskActivity.class));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.left_button:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.file_upload_button:
			showUploadMenu(view);
			break;
		}
	}

	
	/**
	 * Connects the shared SocketClient to the given host and port, then starts the message service
	 * through its action string.
	 */
	void startMessageService(String hostAddress, int port){
		SocketClient.getInstance(this).connect(hostAddress,
				port);
        Intent intent = new Intent("com.lenovo.homecloud.network.MessageService");
        startService(intent);
	}

	@Override
	protected void onDestroy() {
		// A file token still stored in preferences is released with an UnlockTask for that token
		// and path before teardown.
		if (SharedPrefsHelper.getFileToken() != null) {
			new UnlockTask(SharedPrefsHelper.getFileToken(),
					SharedPrefsHelper.getFilePath(), null).execute();
		}
		// Uses the same net-type test as initViews, so services and the socket are stopped only
		// when they were started.
		if(((BeaconApplication)getApplication()).getNetType() != 0){
			SocketClient.getInstance(this).closeSocket();
			Intent intent = new Intent("com.lenovo.homecloud.network.MessageService");
			stopService(intent);
			Intent intentPlay = new Intent(this,PlayFileService.class);
			stopService(intentPlay);
		}
		// On the first-login path nothing was bound, and the flag makes this call do nothing.
		unbindMessageService();

		// Each page gets its own onDestroy so that it can release what it holds.
		for (Iterator iterator = pages.iterator(); iterator.hasNext();) {
			BasePageView page = (BasePageView) iterator.next();
			page.onDestroy();
		}

		rendererManager.stopNmc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Posting defers the load until the current resume pass has finished.
		handler.post(new MainLoadRunnable(this));
		super.onResume();
	}

	public void onServiceConnected(ComponentName classname, IBinder obj) {
		// Converts the raw binder to the playback interface and hands it to the media page;
		// onServiceDisconnected passes null to it in the same way.
		service = MusicPlaybackServiceStub.asInterface(obj);

		((MediaShareView) pages.get(0)).setService(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		service = null;
		((MediaShareView) pages.get(0)).setService(service);
	}

	private BroadcastReceiver musicStateReceiver = new MainMusicReceiver(this);

	@Override
	protected void onStart() {
		// Binding and the receiver registered here are undone in onStop, keeping them paired
		// across each start and stop.
		serviceToken = MusicUtils.bindToService(this, this);
		IntentFilter f = new IntentFilter();
		f.addAction("homecloud.music.playstatechanged");
		f.addAction("homecloud.music.metachanged");
		registerReceiver(musicStateReceiver, new IntentFilter(f));
		((BasePageView) pages.get(viewPager.getCurrentItem())).onRefresh();

		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(musicStateReceiver);
		MusicUtils.unbindFromService(serviceToken);
		((BasePageView) pages.get(0)).onPause();
		super.onStop();
	}
}
