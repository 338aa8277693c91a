/*
 * Drives a music playback screen bound to a remote playback service, bound in onStart and unbound
 * in onStop. While bound, the queue comes from intent extras, and the UI is kept in step by
 * progressHandler, which reschedules progress refreshes and cover loads, and by receivers for
 * play-state, metadata and renderer-status broadcasts. A ViewPager holds two pages: the player
 * view at index 0 and the track list at index 1, and the code casts pages by those indices. The
 * previous and next buttons seek while held, with offsets that grow over time and wrap into
 * neighbouring tracks. A popup menu offers share and play-to entries, and sharing reuses a cached
 * copy or starts a download.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.content.ProgressData;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.browse2.AndroidRenderer;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.dialog.NotificationDialogHelper;
import com.lenovo.homecloud.dialog.ShareCircleProgressDialog;
import com.lenovo.homecloud.network.ExtendedMessageListener;
import com.lenovo.homecloud.view.BasePageView;
import com.lenovo.homecloud.view.RepeatListener;
import com.lenovo.homecloud.view.MenuPanel;
import com.lenovo.homecloud.view.MusicListView;
import com.lenovo.homecloud.view.MusicPlayerView;
import com.lenovo.homecloud.view.PlayControl;
import com.lenovo.homecloud.view.RepeatingImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayActivity extends BaseActivity {
	private ViewPager viewPager;
	/**
	 * Fixed order: index 0 is a MusicPlayerView, index 1 a MusicListView; every cast below depends
	 * on it.
	 */
	List pages = null;
	private MediaDataM[] playList;

	private Context context = null;
	TextView positionText;
	private TextView lengthText;
	private ProgressBar progressBar;
	private ImageButton playButton;
	private RepeatingImageButton previousButton;
	private RepeatingImageButton nextButton;

	/**
	 * Refreshed from the service in sendMedia; keeps its old value when the service is unbound.
	 */
	MediaDataM currentMedia;

	IMusicPlaybackService playbackService = null;
	CircleProgressDialog waitDialog;
	ShareCircleProgressDialog loadingDialog;
	/**
	 * -1 means no pending seek; while it is 0 or more, updateProgress shows it instead of the
	 * service position.
	 */
	long seekPosition = -1;
	/**
	 * duration is the track length in milliseconds cached by refreshPlaybackState; lastSeekDelta
	 * is the last seek offset actually sent with seekTo, used to throttle repeated seeks.
	 */
	long duration, lastSeekDelta;
	boolean seekBarDragging = false;
	/**
	 * Anchor position captured when a seek hold starts (delta 0); offsets are added to or
	 * subtracted from it.
	 */
	private long playbackPosition = 0;
	private ServiceToken serviceToken;
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.right_button:
			toggleMenu(view);
			break;
		case R.id.music_play:
			togglePlayPause();
			break;
		default:
			break;
		}
	}

	/**
	 * The popup is built once by createMenu and reused on later taps.
	 */
	private void toggleMenu(View view){
		if(menuPopup != null && menuPopup.isShowing()){
			menuPopup.dismiss();
		}else{
			createMenu();
			menuPopup.showAsDropDown(view);
		}
	}

	/**
	 * Prefers the track's bookmark. It falls back to metadata, URL and object type, and does
	 * nothing when neither set is present.
	 */
	void sendMedia(String rendererBookmark)
	{
		try
		{
			// Reads the track now playing, so the renderer receives the service's current track
			// rather than a stale one.
			if(playbackService != null)
				currentMedia = playbackService.getCurrentTrack();
			if(currentMedia != null && currentMedia.getBookmark() != null) 
			{
				playControl.playToRenderer(rendererBookmark,currentMedia.getBookmark(), context, 1);
			}
			else if(currentMedia != null && currentMedia.getMetadata() != null && currentMedia.getUrl() != null)
			{
				playControl.playToRendererWithData(rendererBookmark,currentMedia.getMetadata(), currentMedia.getUrl(), currentMedia.getObjectType(),context, 1);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		context = this;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.music_play_operation_layout);
		setupTitleBar(getString(R.string.media_share_title), 
				R.drawable.back_button_selector,  
				R.drawable.top_menu_button_selector);
		// Must run before initViews, which hands the pages list to the pager adapter.
		initPagerPages();
		initViews();
	}
	
	private void initPagerPages() {
		playList = null;
		pages = new ArrayList();
		pages.add(new MusicPlayerView(this));
		pages.add(new MusicListView(this));
		((MusicPlayerView)pages.get(0)).setRepeatButtonClickListener(repeatClickListener);
	}
	
	private void initViews() {
		if(playControl == null){
			playControl = new PlayControl(this);
		}
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		viewPager.setAdapter(new MusicPagerAdapter(this, pages));
		positionText = (TextView) findViewById(R.id.has_play);
		lengthText = (TextView) findViewById(R.id.music_length);
		progressBar = (ProgressBar) findViewById(android.R.id.progress);
		playButton = (ImageButton) findViewById(R.id.music_play);
		previousButton = (RepeatingImageButton) findViewById(R.id.music_previous);
		nextButton = (RepeatingImageButton) findViewById(R.id.music_next);
		playButton.setOnClickListener(this);
		previousButton.setOnClickListener(previousClickListener);
		previousButton.setRepeatListener(previousRepeatListener, 260);
		nextButton.setOnClickListener(nextClickListener);
		nextButton.setRepeatListener(nextRepeatListener, 260);
		if (progressBar instanceof SeekBar) {
			SeekBar seeker = (SeekBar) progressBar;
			seeker.setOnSeekBarChangeListener(seekBarListener);
		}
		// A maximum of 1000 makes progress a per-mille value, which updateProgress scales position
		// into.
		progressBar.setMax(1000);
	}
	
	/**
	 * Reads the queue from the "media_play_list" extra and the start index from
	 * "media_play_position" (default 0), then syncs the UI with whatever the service holds, even
	 * when no list was passed.
	 */
	final void startPlaybackFromIntent() {
		if (playbackService != null) {
			Intent intent = getIntent();
			ArrayList<MediaDataM> list = intent.getParcelableArrayListExtra("media_play_list");
			if (list != null) {
				playList = new MediaDataM[list.size()];
				list.toArray(playList);
			} else
				playList = null;
			int position = intent.getIntExtra("media_play_position", 0);
			if (playList != null && playList.length > 0) {
				try {
					playbackService.play();
					// Try setting up the playlist
					playbackService.openQueue(playList, position);
					// Only non-http URLs get an explicit resume after the queue opens.
					if (!playList[position].getUrl().startsWith("http")) 
					{
						playbackService.resume();
					} 
					// Replaces the intent with an empty one, so a later call reads no list and
					// does not reopen the same queue.
					setIntent(new Intent());
				} catch (Exception ex) {
					Log.d("MediaPlaybackActivity",
							"couldn't start playback: " + ex);
				}
			}
			refreshPlaybackState();
			
			// updateProgress returns the delay to the next whole second, which becomes the first
			// refresh delay.
			scheduleProgressUpdate(updateProgress());			
			
			try {
				((MusicListView)pages.get(1)).setData(playbackService.getQueue());
				// The play and repeat buttons are only updated when the service has a track, a URL
				// or active playback.
				if (playbackService.getCurrentTrack() != null
						|| playbackService.isPlaying()
						|| playbackService.getTrackUrl() != null) {

					updateRepeatButton();
					updatePlayButton();
				}
			} catch (RemoteException e) {
			}
		}
	}
	
	/**
	 * Closes the activity when the service has no track URL or the service call fails.
	 */
	final void refreshPlaybackState() {
		if (playbackService == null)
			return;
		try {
			String path = playbackService.getTrackUrl();
			if (path == null) {
				finish();
				return;
			}
			
			// Track info, title, list selection and cover are updated only when the service has a
			// current track object or the path is not an http URL; duration below is always
			// refreshed.
			if(playbackService.getCurrentTrack()!=  null || !MusicUtils.isHttpUrl(path))
			{
				((MusicPlayerView)pages.get(0)).setTrackInfo(playbackService.getAlbum(),playbackService.getArtist(),playbackService.getTitle());
				((MusicPlayerView)pages.get(0)).setRepeatButtonImage(playbackService.getRepeatMode());
				title.setText(playbackService.getTitle());
				((MusicListView)pages.get(1)).updateSelection(playbackService.getTrackUrl());
				// Drops a queued cover load before posting the newer one 100 ms later.
				progressHandler.removeMessages(LOAD_COVER);
				progressHandler.sendMessageDelayed(progressHandler.obtainMessage(LOAD_COVER, playbackService.getArtUrl()), 100L);
				
			}
			duration = playbackService.getDuration();
			// makeTimeString is given seconds, so the millisecond duration is divided by 1000.
			lengthText.setText(MusicUtils.makeTimeString(this, duration / 1000));
		} catch (RemoteException ex) {
			finish();
		} catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onResume() {
        super.onResume();
        refreshPlaybackState();
        updatePlayButton();
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume keys always go to the player page at index 0, whichever page is shown.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			BasePageView basePageView = (BasePageView) pages.get(0);
			return basePageView.onKeyUp(keyCode, event);
		} else
			return super.onKeyUp(keyCode, event);
	}

	/**
	 * Message codes for progressHandler: REFRESH is posted by scheduleProgressUpdate, QUIT when
	 * binding fails, and LOAD_COVER with the art URL.
	 */
	private final static int REFRESH = 1;
	private final static int QUIT = 2;
	private final static int LOAD_COVER = 3;
	
	private final Handler progressHandler = new MusicPlayHandler(this);
	
	private ServiceConnection serviceConnection = new  MusicServiceConnection(this);

	/**
	 * Posts only while playing, so the refresh chain stops when playback pauses; removing queued
	 * REFRESH messages first keeps a single pending refresh.
	 */
	void scheduleProgressUpdate(long delay) {
		try {
			if (playbackService == null) {
				return;
			}
			if (playbackService.isPlaying()) {
				Message msg = progressHandler.obtainMessage(REFRESH);
				progressHandler.removeMessages(REFRESH);
				progressHandler.sendMessageDelayed(msg, delay);
			}
		} catch (RemoteException e) {
		}
	}
	
	/**
	 * Returns the milliseconds to the next whole second of position, e.g. pos 12340 gives 660; it
	 * returns 500 without a service or when the service call fails.
	 */
	final long updateProgress() {
		if (playbackService == null)
			return 500;
		long inc = 500;
		try {
			long pos = seekPosition < 0 ? playbackService.getPosition()
					: seekPosition;
			inc = 1000 - (pos % 1000);
			if ((pos >= 0) && (duration > 0)) {
				positionText.setText(MusicUtils
						.makeTimeString(this, pos / 1000));
				// Scales to 0..1000, e.g. pos 30000 of duration 120000 gives 250.
				progressBar.setProgress((int) (1000 * pos / duration));
			} else {
				// A negative position or unknown duration shows a placeholder time and a full bar.
				positionText.setText("--:--");
				progressBar.setProgress(1000);
			}
		} catch (RemoteException ex) {

		}
		return inc;
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);
	
	/**
	 * Takes the name after the last '/', e.g. "/music/a.mp3" gives "a.mp3". A cached copy in the
	 * share cache is shared at once; otherwise net type 1 downloads directly and any other type
	 * asks for confirmation first.
	 */
	void shareOrDownload(String filePath,String fileSize){
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		File cachedFile = new File(AppPaths.shareCacheDir + File.separator + fileName);
		if(cachedFile.exists()){
			shareMedia("",AppPaths.shareCacheDir + File.separator + fileName);
		} else {
			if(((BeaconApplication) getApplication()).getNetType() == 1){
				downloadMedia(fileName, filePath, fileSize);
			}else {
				showInternetShareDialog(fileName, filePath, fileSize);
			}
		}
	}
	/**
	 * Shows a 0% progress dialog whose cancel listener is keyed by filePath, then queues a
	 * download record; fileSize must parse as a long or Long.parseLong throws
	 * NumberFormatException.
	 */
	final void downloadMedia(String fileName,String filePath,String fileSize){

		loadingDialog = ShareCircleProgressDialog.showShareCircleDialog(this,
				getString(R.string.share_progress_info, "0%"), true,
				new TaskCancelListener(this, filePath));
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.homecloud.TaskDownLoadProgressReceiver");
		// Unregistering before registering keeps the receiver from being registered twice when
		// several downloads start.
		unregisterProgressReceiver();
		registerReceiver(progressReceiver, filter);
		
		TransferRecord record = new TransferRecord();
		record.setFileName(fileName);
		record.setFileSize(Long.parseLong(fileSize));
		record.setTaskType(6);
		record.setPause("1");
		record.setTransferredBytes(0);
		record.setFilePath(filePath);
		SessionState.taskService.addDownload(record);
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * swallowing it lets this run whether or not a download was started.
	 */
	private void unregisterProgressReceiver() {
		try {
			unregisterReceiver(progressReceiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

ExtendedMessageListener networkCallback = new ShareCallbackListener(this);
	
	BroadcastReceiver progressReceiver  = new ShareProgressReceiver(this);

	/**
	 * Rewinds while a button is held. delta 0 records the anchor and resets the throttle. The
	 * offset is 10 times nextDuration below 5000, e.g. 3000 gives 30000, and 50000 + (nextDuration
	 * - 5000) * 40 otherwise, e.g. 6000 gives 90000.
	 */
	void seekBy(int delta,long nextDuration) {
		if (playbackService != null) {
			try {
				if (delta == 0) {
					playbackPosition = playbackService.getPosition();
					lastSeekDelta = 0;
					return;
				}
				long pos = -1;
				long newProgress = 0;
				if (nextDuration < 5000) {
					newProgress = 10 * nextDuration;
				} else {
					newProgress = 50000 + (nextDuration - 5000) * 40;
				}
				pos = playbackPosition - newProgress;
				// Going below zero moves to the previous track and shifts anchor and target by
				// that track's length, read after the skip.
				if (pos < 0) {
					// seek to previous file
					playbackService.skipToPrevious();
					long duration = playbackService.getDuration();
					playbackPosition += duration;
					pos += duration;
				}
				// A seek is sent only once the offset has grown more than 250 past the last one
				// sent, or when delta is negative.
				if ((newProgress - lastSeekDelta > 250) || delta < 0) {
					playbackService.seekTo(pos);
					lastSeekDelta = newProgress;
				}
				// A negative delta clears seekPosition so the display returns to the service's own
				// position.
				if (delta >= 0) {
					seekPosition = pos;
				} else {
					seekPosition = -1;
				}
				updateProgress();
			} catch (RemoteException ex) {
			}
		}
	}
	
	/**
	 * Mirror of seekBy going forward, with the same delta, offset and throttle rules.
	 */
	void seekForward(int delta , long nextDuration) {
		if (playbackService != null) {
			try {
				if (delta == 0) {
					playbackPosition = playbackService.getPosition();
					lastSeekDelta = 0;
					return;
				}
				long pos = -1;
				long newProgress = 0;
				if (nextDuration < 5000) {
					newProgress = 10 * nextDuration;
				} else {
					newProgress = 50000 + (nextDuration - 5000) * 40;
				}
				pos = playbackPosition + newProgress;
				// Duration is read before skipToNext, so the wrap subtracts the length of the
				// track being left.
				long duration = playbackService.getDuration();
				// e.g. anchor 200000 plus offset 90000 against duration 250000 gives 290000, which
				// skips ahead and seeks to 40000 in the next track.
				if (pos >= duration) {
					playbackService.skipToNext();
					playbackPosition -= duration;
					pos -= duration;
				}
				if ((newProgress - lastSeekDelta > 250) || delta < 0) {
					playbackService.seekTo(pos);
					lastSeekDelta = newProgress;
				}

				if (delta >= 0) {
					seekPosition = pos;
				} else {
					seekPosition = -1;
				}
				updateProgress();
			} catch (RemoteException ex) {
			}
		}
	}
	
	private  RepeatListener previousRepeatListener = new RewindRepeatListener(this);

	private  RepeatListener nextRepeatListener = new FastForwardRepeatListener(this);
	
	
	private void togglePlayPause() {

		try {
			if (playbackService != null) {
				if (playbackService.isPlaying()) {
					playbackService.pause();
				} else {
					// When not playing, this branch calls resume, the same call used to start
					// local files.
					playbackService.resume();
				}
				// Refreshes the position text and button at once instead of waiting for the next
				// handler tick.
				updateProgress();
				updatePlayButton();
			}
		} catch (RemoteException ex) {
		}
	}
	/**
	 * Shows the pause image only while the service reports playing, and the play image otherwise,
	 * including when unbound.
	 */
	final void updatePlayButton() {
		try {
			if (playbackService != null && playbackService.isPlaying()) {
				playButton
						.setImageResource(R.drawable.media_player_pause_selector);
			} else {
				playButton
						.setImageResource(R.drawable.media_player_play_selector);
			}
		} catch (RemoteException ex) {
		}
	}
	
	private View.OnClickListener previousClickListener = new PreviousClickListener(this);
	private View.OnClickListener nextClickListener = new ControlClickListener(this);
	
	private View.OnClickListener repeatClickListener = new ViewClickListener(this);
	
	
	final void cycleRepeatMode() {
		if (playbackService != null) {
			try {
				// cycles the play mode 0 -> 2 -> 3 -> 1 -> 0
				int mode = playbackService.getRepeatMode();
				if (mode == 0) {
					playbackService
							.setRepeatMode(2);
				} else if (mode == 2) {
					playbackService
							.setRepeatMode(3);
				} else if (mode == 3) {
					playbackService
							.setRepeatMode(1);
				} else {
					playbackService
							.setRepeatMode(0);
				}
				updateRepeatButton();
			} catch (RemoteException ex) {
			}
		}
	}
	
	private void updateRepeatButton() {
		// Skipped unless the player page is showing, so the image may be stale until the next
		// refresh.
		if (playbackService == null || viewPager.getCurrentItem() != 0)
			return;
		try {
			MusicPlayerView  musicPlayerView = (MusicPlayerView)pages.get(0);
			musicPlayerView.setRepeatButtonImage(playbackService.getRepeatMode());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	private BroadcastReceiver playStateReceiver = new MetaChangedReceiver(this);
	
	@Override
	public void onStart() {
		super.onStart();
		// A null token means binding failed; QUIT is posted to the handler.
		serviceToken = MusicUtils.bindToService(this, serviceConnection);
		if (serviceToken == null) {
			// something went wrong
			progressHandler.sendEmptyMessage(QUIT);
		}
		IntentFilter f = new IntentFilter();
		f.addAction("homecloud.music.playstatechanged");
		f.addAction("homecloud.music.metachanged");
		// The receiver is registered with a copy of f.
		registerReceiver(playStateReceiver, new IntentFilter(f));
		refreshPlaybackState();
		
		// Progress is drawn first so its returned delay can schedule the next refresh.
		long next = updateProgress();

		AndroidRenderer.registerStatusReceiver(mediaReceiver, context);
		scheduleProgressUpdate(next);

	}
	
	private BroadcastReceiver mediaReceiver = new RendererStopReceiver(this);
	
	@Override
	protected void onStop() 
	{
        // Undoes onStart: stops refreshes, unregisters receivers and unbinds. Nulling
        // playbackService makes every later null check skip service calls until the next bind.
        progressHandler.removeMessages(REFRESH);
        unregisterReceiver(playStateReceiver);
        MusicUtils.unbindFromService(serviceToken);
        playbackService = null;
        AndroidRenderer.unregisterStatusReceiver(mediaReceiver, context);
        super.onStop();
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents marked as coming from a renderer restart playback; others are ignored.
		if (intent.getBooleanExtra("media_from_is_renderer", false)) {
			setIntent(intent);
			startPlaybackFromIntent();
		}
	}
	
	PopupWindow menuPopup = null;
	private View menuView = null;
	/**
	 * Builds the popup once with two items, share then play-to, in that order. Focusable plus
	 * outside-touchable with a background lets a touch outside close it.
	 */
	private void createMenu(){
		if(menuPopup == null){
			ArrayList<ProgressData> menuList = new ArrayList<ProgressData>();
			ProgressData item = new ProgressData();
			item.setIconResId(R.drawable.menu_list_share);
			item.setTextResId(R.string.menu_list_share);
			menuList.add(item);
			item = new ProgressData();
			item.setIconResId(R.drawable.menu_list_play_to);
			item.setTextResId(R.string.menu_list_play_to);
			menuList.add(item);
			menuView = new MenuPanel(context,menuList,menuItemListener);
			menuPopup = new PopupWindow(menuView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			
			menuPopup.setFocusable(true);
			menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_menu_popup_bg));
			menuPopup.setOutsideTouchable(true);
		}
	}
	
	AdapterView.OnItemClickListener menuItemListener = new MusicPlayMenuClickListener(this);
	
	public void showCannotShareDialog() 
	{		
		NotificationDialogHelper dialogHelper = new NotificationDialogHelper(
				this,
				R.string.init_alert,
				R.string.can_not_share,
				R.string.i_see);
		
		// The single button's listener receives the helper so it can act on the dialog.
		dialogHelper.showWithListener(new DialogActionClickListener(this,dialogHelper));
	}
	
	/**
	 * A stream is attached only when the path names an existing regular file. An empty or null
	 * path sends text/plain with the name as text. A path to a missing file sets no type.
	 */
	public void shareMedia(String fileName,String filePath)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		if(filePath != null && !filePath.equals("")){
			File f =  new File(filePath);
			if(f != null && f.exists() && f.isFile()){
				intent.setType("audio/*"); 
				Uri uri = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
		}else{
			intent.setType("text/plain"); 
		}
		
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.menu_list_share));
		intent.putExtra(Intent.EXTRA_TEXT, fileName);
		// A new task flag is set before the chooser starts.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent,getString(R.string.menu_list_share)));
	}
	
	public void showInternetShareDialog( String fileName, String filePath,String fileSize )
	{		
		ConfirmCancelDialogHelper dialogHelper = new ConfirmCancelDialogHelper(
				this,
				R.string.init_alert,
				R.string.share_in_internet_info);
		
		// The confirm action receives name, path and size.
		dialogHelper.showWithPositiveListener(new MusicShareClickListener(this,dialogHelper,fileName,filePath,fileSize));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) 
		{
			// Any non-null result is passed on; its "bookmark" extra becomes the renderer bookmark
			// and may be null.
			sendMedia(data.getStringExtra("bookmark"));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removes any delayed cover load so it can't fire after the activity is gone.
		progressHandler.removeMessages(LOAD_COVER);
		// Also drops the download progress receiver if one is still registered.
		unregisterProgressReceiver();
		super.onDestroy();
	}
	
}
