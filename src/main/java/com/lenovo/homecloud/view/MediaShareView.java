/*
 * Home page for shared media. It scans for servers into a popup list, tracks the chosen server as
 * currentBookmark, and opens picture, video or music activities for it. It also shows that
 * server's children in an in-page list. Scanner, network and click callbacks write the shared
 * fields (currentBookmark, pendingBookmark, title, deviceList, extraDevice, dmsItems) and hand UI
 * work to titleHandler or dmsHandler. setTitleView must be called before onResume, onRefresh or
 * showDevicePopup, which use titleView.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.IMusicPlaybackService;
import com.lenovo.homecloud.MusicTabActivity;
import com.lenovo.homecloud.PictureTabActivity;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.VideoTabActivity;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.browse2.ListUpdateListener;
import com.lenovo.homecloud.browse2.ServerContextManager;
import com.lenovo.homecloud.browse2.ServerSelector;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.pictures.loader.ImageLoader;
import com.lenovo.homecloud.pictures.loader.ImageLoaderConfig;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.metadata.MediaObjectMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaShareView extends BasePageView implements View.OnClickListener {
	/**
	 * Text for titleView; starts as media_share_title and becomes the chosen server's Name.
	 */
	String title;
	/**
	 * Bookmark string of the chosen server; null makes onClick open the device popup instead of
	 * starting an activity.
	 */
	String currentBookmark = null;
	/**
	 * Bookmark of a chosen server that vanished from the latest scan; DeviceScanCallback
	 * re-selects it when it reappears.
	 */
	String pendingBookmark = null;
	/**
	 * Rows for the device popup, each a Map with Name, Bookmark and optionally Icon and
	 * is_twonkey_server; null until the first scan or network reply.
	 */
	List deviceList = null;
	ProgressBar deviceProgress;
	DeviceListAdapter deviceAdapter;
	PopupWindow popup;
	private ImageView videoCover;
	private ImageView pictureCover;
	TextView titleView;
	/**
	 * Row built from the network reply; MediaShareHandler appends it to every new scan list so it
	 * stays selectable.
	 */
	Map extraDevice;
	private RelativeLayout musicArea;
	private RelativeLayout musicOperatorArea;
	private ToggleButton musicToggle;
	private TextView musicName;
	private TextView musicStatus;
	private IMusicPlaybackService service = null;
	private RelativeLayout twonkyDmsLayout;

	private ServerSelector deviceScanner;
	private ImageLoaderConfig pictureManager;
	ImageLoader imageLoader;

	ListUpdateListener scanListener = new DeviceScanCallback(this);
	/**
	 * Field initializers run before the constructor body, so these callbacks, both handlers and
	 * networkListener exist before initData starts the scan.
	 */
	Handler titleHandler = new MediaShareHandler(this);
	AdapterView.OnItemClickListener deviceClickListener=new DeviceClickListener(this);

	ListView dmsList;
	private DmsListAdapter dmsAdapter;
	private ServerContext serverContext = null;
	/**
	 * Children of the chosen server; DmsListAdapter reads it directly, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	ArrayList dmsItems = new ArrayList();
	private RelativeLayout dmsLayout = null;
	private ImageView dmsShadow = null;
	private ImageView emptyImage;
	private LinearLayout dmsListContainer;
	private ProgressBar loadingBar;
	/**
	 * A Handler built with no Looper argument binds to the thread constructing this view.
	 */
	Handler dmsHandler = new DmsHandler(this);

	AdapterView.OnItemClickListener dmsClickListener = new DmsClickListener(this);

	/**
	 * initData runs first because it builds the popup and adapter that scan and network replies
	 * update; init then inflates the page layout into this view.
	 */
	public MediaShareView(Context context) {
		super(context);
		initData();
		init();
	}

	private void initData() {
		pictureManager = ImageLoaderConfig.getInstance(getContext());
		imageLoader = ImageLoader.getInstance();
		imageLoader.setConfig(pictureManager);
		title = getContext().getString(R.string.media_share_title);
		initDevicePopup();
		// Only when getNetType() returns 0 is the device info request sent; its reply goes to
		// networkListener.
		if (((BeaconApplication) this.getContext().getApplicationContext()).getNetType() == 0) {
			ServiceRequestFactory.getInstance().dmsInfoGet(networkListener);
		}
	}

	private void initDevicePopup() {
		deviceScanner = new ServerSelector(getContext(), scanListener);
		// The scanner runs on its own thread and reports through scanListener.
		new Thread(deviceScanner).start();
		View popupView = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.device_select_popup, null);
		deviceProgress = (ProgressBar) popupView.findViewById(R.id.progressBar);
		listView = (ListView) popupView.findViewById(R.id.device_select_list);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(deviceClickListener);
		deviceAdapter = new DeviceListAdapter(this,getContext());
		listView.setAdapter(deviceAdapter);
		if (deviceList == null) {
			// The progress bar stays until DeviceListAdapter.getView draws a row.
			deviceProgress.setVisibility(View.VISIBLE);
		}
		// Integer division happens before multiplying: a 1080-pixel-wide screen gives 1080/4*3 =
		// 810, and a 1920-pixel-high one gives 1920/5*2 = 768.
		int width = ((BeaconApplication) this.getContext().getApplicationContext()).getScreenWidth()
				/ 4 * 3;
		int height = ((BeaconApplication) this.getContext().getApplicationContext()).getScreenHeight()
				/ 5 * 2;
		popup = new PopupWindow(popupView, width, height, true);
	}

	/**
	 * Called from a background thread. It makes one MediaDataM per child of the current server:
	 * it keeps the child's bookmark and its title. Indexes where goIndex fails
	 * are skipped. The list is empty when no context exists for the bookmark. The call also
	 * replaces serverContext.
	 */
	final ArrayList loadBookmarkList() {
		ArrayList result = new ArrayList();

		// Looks up the context for the parsed currentBookmark and stores it in serverContext,
		// replacing any earlier one even when the lookup returns null.
		serverContext = ServerContextManager.getInstance().getServerContext(
				Bookmark.toBookmark(currentBookmark));
		if (serverContext != null) {
			for (int i = 0; i < serverContext.getCount(); i++) {
				// goIndex moves the context to child i; the bookmark and title are then read at
				// that position, the title from metadata index 0.
				if (serverContext.goIndex(i)) {
					MediaDataM d = new MediaDataM();
					d.setBookmark(serverContext.getBookmark().toString());
					d.setTitle(serverContext.extractMetadata(MediaObjectMetadata.TITLE, 0));
					d.setSourceType(0);
					result.add(d);
				}
			}
		}
		return result;
	}

	/**
	 * Does nothing until refreshDmsList has looked up dmsLayout. Otherwise it queues message 2 to
	 * hide loadingBar, then shows twonkyDmsLayout for true or dmsLayout for false and hides the
	 * other.
	 */
	final void showDmsPanel(boolean twonkyServer) {
		if (dmsLayout != null) {
			dmsHandler.sendEmptyMessage(2);
			if (twonkyServer) {
				twonkyDmsLayout.setVisibility(View.VISIBLE);
				dmsLayout.setVisibility(View.GONE);
			} else {
				twonkyDmsLayout.setVisibility(View.GONE);
				dmsLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs on dmsHandler's thread. The first call finds the panel views and attaches a
	 * DmsListAdapter; later calls only notify it. The panel height follows the item count up to
	 * three rows, and an empty list gets three rows of height, the error face and a hidden list
	 * container.
	 */
	final void refreshDmsList() {
		int itemHeight = (int) getContext().getResources().getDimension(
				R.dimen.common_cover_item_height);
		dmsHandler.sendEmptyMessage(2);
		if (dmsLayout == null) {
			dmsLayout = (RelativeLayout) this.findViewById(R.id.other_dms_layout);
			dmsShadow = (ImageView) this.findViewById(R.id.home_item_shadow);
			emptyImage = (ImageView) dmsLayout.findViewById(R.id.list_empty);
			dmsList = (ListView) dmsLayout.findViewById(R.id.music_list);
			dmsList.setDivider(getResources().getDrawable(R.drawable.dms_divder));
			dmsList.setOnItemClickListener(dmsClickListener);
			dmsListContainer = (LinearLayout) this.findViewById(R.id.dms_list_container);
			dmsAdapter = new DmsListAdapter(this);
			dmsList.setAdapter(dmsAdapter);
		} else {
			dmsAdapter.notifyDataSetChanged();
		}
		// With itemHeight 100, 2 items give 200 and 5 items give 300, while 0 items give 0 here
		// before the empty case below resets it to 300.
		if (dmsItems.size() <= 2) {
			dmsLayout.getLayoutParams().height = dmsItems.size() * itemHeight;
		} else {
			dmsLayout.getLayoutParams().height = itemHeight * 3;
		}
		if (dmsItems.isEmpty()) {
			dmsShadow.setVisibility(View.GONE);
			dmsListContainer.setVisibility(View.GONE);
			emptyImage.setImageResource(R.drawable.search_error_face);
			dmsLayout.getLayoutParams().height = itemHeight * 3;
		} else {
			dmsShadow.setVisibility(View.VISIBLE);
			dmsListContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes a View visibility constant such as VISIBLE or GONE; dmsHandler calls it for messages 1
	 * and 2.
	 */
	final void setloadingVisible(int visible) {
		loadingBar.setVisibility(visible);
	}

	/**
	 * Called from BookmarkLoadTask's worker thread before the new list is built.
	 */
	final void clearDmsItems() {
		this.dmsItems.clear();
	}

	/**
	 * init xml
	 */
	@Override
	protected void init() {
		// The base init runs first; the page layout is then inflated into this view so the
		// findViewById calls below can find its children.
		super.init();
		inflate(getContext(), R.layout.media_share_page, this);
		twonkyDmsLayout = (RelativeLayout) findViewById(R.id.twonky_dms_layout);
		loadingBar = (ProgressBar) findViewById(R.id.dms_loading);
		
		videoCover = (ImageView) findViewById(R.id.video_cover);
		musicArea = (RelativeLayout) findViewById(R.id.music_area);
		pictureCover = (ImageView) findViewById(R.id.picture_cover);
		musicOperatorArea = (RelativeLayout) findViewById(R.id.music_operator_area);
		musicToggle = (ToggleButton) findViewById(R.id.music_operator_button);
		musicName = (TextView) findViewById(R.id.music_name);
		musicStatus = (TextView) findViewById(R.id.music_status);
		// Each of these four views routes to onClick, which picks the action by view id.
		musicToggle.setOnClickListener(this);
		videoCover.setOnClickListener(this);
		musicArea.setOnClickListener(this);
		pictureCover.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		// Re-applies the stored title before the base refresh.
		if (title != null) {
			titleView.setText(title);
		}
		super.onRefresh();
	}

	@Override
	public void onResume() {
		if (title != null) {
			titleView.setText(title);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the scanner and the image loader; imageLoader and pictureManager are then
		// nulled, so no device icon may be displayed after this call.
		deviceScanner.release();
		imageLoader.release();
		imageLoader = null;
		pictureManager = null;
	}

	/**
	 * Music controls are shown when playing, or when paused with a track URL. Remote failures are
	 * only logged and leave the views unchanged.
	 */
	public void updateMusicStatus() {
		// service stays null until setService is called, and until then the controls are hidden.
		if (service == null) {
			musicOperatorArea.setVisibility(View.GONE);
		} else {
			try {
				// The track title is set first, so it is updated even when the area ends up
				// hidden.
				musicName.setText(service.getTitle());
				if (service.isPlaying()) {
					musicOperatorArea.setVisibility(View.VISIBLE);
					musicStatus.setText(R.string.home_music_play);
					musicToggle.setChecked(true);
				} else if (service.getTrackUrl() != null) {
					musicOperatorArea.setVisibility(View.VISIBLE);
					musicStatus.setText(R.string.home_music_pause);
					musicToggle.setChecked(false);
				} else {
					musicOperatorArea.setVisibility(View.GONE);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showDevicePopup() {
		// A missing popup is rebuilt, which also starts a new scanner thread.
		if (popup == null) {
			initDevicePopup();
		}
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.media_share_popup_bg));
		// Centres the popup horizontally: a 1080-pixel screen and an 810-pixel popup give 540 -
		// 405 = 135.
		int xOffset = ((BeaconApplication) this.getContext().getApplicationContext()).getScreenWidth()
				/ 2 - popup.getWidth() / 2;
		// The popup's top edge sits the title height below the top of the window.
		popup.showAtLocation(titleView, Gravity.NO_GRAVITY, xOffset,
				getResources().getDimensionPixelOffset(R.dimen.common_screen_title_height));
		popup.update();
		popup.setFocusable(true);
	}

	@Override
	public void onClick(View v) {
		// Each activity gets the chosen server as the bookmark extra; with no server chosen, the
		// device popup opens instead.
		Intent intent = new Intent();
		if (currentBookmark != null) {
			intent.putExtra("bookmark", currentBookmark);
			// Ids not listed here do nothing.
			switch (v.getId()) {
			case R.id.picture_cover:// 图片
				intent.setClass(getContext(), PictureTabActivity.class);
				getContext().startActivity(intent);
				break;
			case R.id.music_operator_button:
				try {
					// isChecked is the state after the click. Checked and not playing calls
					// resume; unchecked and playing calls pause.
					if (musicToggle.isChecked() && service != null && !service.isPlaying()) {
						service.resume();
					} else if (!musicToggle.isChecked() && service != null && service.isPlaying()) {
						service.pause();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case R.id.video_cover:// 视频
				intent.setClass(getContext(), VideoTabActivity.class);
				getContext().startActivity(intent);
				break;

			case R.id.music_area:// 音乐
				intent.setClass(getContext(), MusicTabActivity.class);
				getContext().startActivity(intent);
				break;

			}
		} else {
			showDevicePopup();
		}

	}

	/**
	 * Used by updateMusicStatus and the music toggle; while it is null the music controls are
	 * hidden and the toggle does nothing.
	 */
	public void setService(IMusicPlaybackService service) {
		this.service = service;
	}

	@Override
	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
		this.titleView.setText(title);
	}

	/**
	 * Handles the reply to the device info request sent in initData.
	 */
	private RequestListener networkListener = new NetworkResponseListener(this);
}
