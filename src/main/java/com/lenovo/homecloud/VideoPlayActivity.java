/*
 * Plays a list of videos handed over in the launching intent on a full-screen surface, with play,
 * pause, next, previous, seek and volume controls and a menu that offers share and play-to.
 * onCreate reads the list, start index and renderer flag from the intent, then binds the views;
 * each new surface gets a new player that is prepared asynchronously. Playback starts only after
 * both the prepared callback and a non-zero video size have arrived, since each one sets its own
 * flag and checks the other. When the activity was opened from the renderer side, playing, paused,
 * stopped, transitioning and seek states are sent back as broadcast intents. Sharing sends a
 * cached copy straight to a chooser, or else queues a download task and follows its progress
 * through a registered receiver.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.browse2.AndroidRenderer;
import com.lenovo.homecloud.browse2.RendererManager;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.content.ProgressData;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.dialog.NotificationDialogHelper;
import com.lenovo.homecloud.dialog.ShareCircleProgressDialog;
import com.lenovo.homecloud.network.ExtendedMessageListener;
import com.lenovo.homecloud.view.MenuPanel;
import com.lenovo.homecloud.view.PlayControl;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererStatus;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity itself receives the MediaPlayer callbacks, the surface lifecycle callbacks and all
 * button clicks, so every player built in preparePlayer reports back to this instance.
 */
public class VideoPlayActivity extends BaseActivity implements
	MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
	MediaPlayer.OnPreparedListener,
	MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
		View.OnClickListener {

	/**
	 * Set to this in onCreate and used for toasts, broadcasts, receiver registration and the
	 * dialogs.
	 */
	Context context;

	/**
	 * Replaced by each call to preparePlayer and set to null by releaseMediaPlayer, so code that
	 * runs between those two points must check it for null.
	 */
	MediaPlayer mediaPlayer;

	private SurfaceView surfaceView;

	private SurfaceHolder surfaceHolder;

	private RelativeLayout topBar;

	private LinearLayout bottomBar;

	private ImageButton backButton;

	private ImageButton menuButton;
	
	private TextView titleView;

	TextView processTimeView;

	private TextView totalTimeView;

	SeekBar progressSeekBar;
	SeekBar voiceSeekBar;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton nextButton;

	private ImageButton previousButton;

	/**
	 * The player's reported dimensions, read in adjustSurfaceSize and set back to zero by
	 * resetPlaybackState.
	 */
	private int videoWidth;

	private int videoHeight;

	/**
	 * Set only by a non-zero onVideoSizeChanged; together with prepared it decides when playback
	 * may start.
	 */
	private boolean hasVideoSize = false;

	private boolean prepared = false;

	/**
	 * The MediaDataM items taken from the "media_play_list" extra; playPosition is an index into
	 * it.
	 */
	private ArrayList videoList = null;

	private String currentPath;

	/**
	 * Next and previous change this before changePlayVideo checks its bounds; updateControls
	 * disables those buttons at the ends of the list.
	 */
	private int playPosition = 0;

	MediaDataM currentData;

	AudioManager audioManager;
	
	ImageButton voiceButton;
	
	/**
	 * Tracks whether the mute icon is showing; onKeyUp flips it only when the volume crosses zero.
	 */
	boolean muted = false;
	
	AndroidRenderer renderer;
	
	ShareCircleProgressDialog progressDialog;
	
	CircleProgressDialog alertDialog;
	
	private PowerManager.WakeLock wakeLock;
	
	private LinearLayout progressLayout;

	/**
	 * Only when true does notifyToRenderer broadcast anything, and only then does onCompletion
	 * move on to the next item.
	 */
	boolean fromRenderer = false;

	/**
	 * Playback position in milliseconds saved in surfaceDestroyed; startVideoPlayback seeks to it
	 * and then clears it, and onPrepared does not start playback itself while it is non-zero.
	 */
	private int seekPosition = 0;

	SeekBar.OnSeekBarChangeListener progressChangeListener = new VideoSeekBarListener(this);

	SeekBar.OnSeekBarChangeListener voiceChangeListener = new VideoVolumeSeekBarListener(this);

	/**
	 * Converts milliseconds to whole seconds before formatting; for example 125000 ms becomes 125
	 * seconds.
	 */
	String formatTime(long millis) {
		return MusicUtils.makeTimeString(context, millis / 1000);
	}

	/**
	 * Ignores an out-of-range index. Otherwise it tears down the current player, loads the chosen
	 * item's URL, title and duration, and starts a new asynchronous prepare; any exception is
	 * printed and swallowed.
	 */
	private void changePlayVideo(int index) {
		if (index < 0 || index >= videoList.size()) {
			Log.d("VideoPlayActivity", "changePlayVideo index =" + index);
			return;
		}

		try {
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			// updateControls reads playPosition, which the callers have already moved, so the next
			// and previous buttons reflect the new item.
			updateControls(RendererStatus.STOPPED.toString());

			currentData = (MediaDataM) videoList.get(index);

			if (currentData == null) {
				Log.e("VideoPlayActivity", "changePlayVideo() mCurrentData is null!!!");

				return;
			}

			currentPath = currentData.getUrl();

			titleView.setText(currentData.getTitle());
			progressSeekBar.setProgress(0);

			totalTimeView.setText(formatTime(currentData.getDuration()));

			preparePlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//Handler to update the media player progress
	Handler handler = new Handler();
	/**
	 * Posted 500 ms after playback starts and removed on completion, on error and in onStop.
	 */
	Runnable progressUpdater = new PlaybackProgressUpdater(this);

	/**
	 * Built once by createMenu and reused after that; showMenu toggles it.
	 */
	PopupWindow popupWindow = null;
	private View popupView = null;

	/**
	 * A null argument falls back to the activity's current intent, which onNewIntent has already
	 * replaced with setIntent.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			intent = getIntent();
		}
		
		playPosition = intent.getIntExtra("media_play_position", 0);
		
		fromRenderer = intent.getBooleanExtra("media_from_is_renderer", false);
		
		videoList = intent.getParcelableArrayListExtra("media_play_list");

		if (videoList == null) {
			Log.e("VideoPlayActivity", "mVideoList is null !!");
			finish();
		}

		currentData = (MediaDataM) videoList.get(playPosition);
		currentPath = currentData.getUrl();
				
		if (currentPath == null) {
			Log.e("VideoPlayActivity", "mPath is null !!");
			finish();
		}
		
		renderer = (AndroidRenderer) RendererManager.getRenderer();
	}
	
	AdapterView.OnItemClickListener menuItemClickListener = new ShareMenuItemClickListener(this);

	/**
	 * A second tap on the menu button dismisses the popup when it is open.
	 */
	private void showMenu(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			createMenu();
			popupWindow.showAsDropDown(v);
		}
	};

	ExtendedMessageListener networkListener = new ShareTaskCallback(this);

	BroadcastReceiver progressReceiver = new VideoShareProgressReceiver(this);

	private BroadcastReceiver mediaReceiver = new VideoRendererReceiver(this);

	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusChangeListener(this);
	
	Handler uiHandler = new AudioFocusHandler(this);

	boolean pendingStart = false;

	/**
	 * Prefers the item's bookmark; if it has none, sends its metadata and URL. If neither is
	 * present, nothing is sent.
	 */
	void sendMedia(String rendererBookmark) {
		if(currentData.getBookmark() != null){
			playControl.playToRenderer(rendererBookmark, currentData.getBookmark(), context, 2);
		}else if(currentData.getMetadata() != null && currentData.getUrl() != null){
			playControl.playToRendererWithData(rendererBookmark, currentData.getMetadata(), currentData.getUrl(), currentData.getObjectType(),context, 2);
		}
	}
	
	/**
	 * Does nothing unless fromRenderer is set. The seek intent reads one value and the
	 * transitioning intent reads two, so callers must pass at least that many.
	 */
	void notifyToRenderer(String intentId, long... localData) {
		if(fromRenderer){
			Log.d("VideoPlayActivity", "notifyToRenderer =" + intentId);

			Intent intent = new Intent(intentId);

			intent.putExtra("action_intent_renderer_media_type", MediaType.VIDEO.toString());

			if ("action_media_to_renderer_seek_millis".equalsIgnoreCase(intentId)) {
				intent.putExtra("action_intent_renderer_seek_millis", localData[0]);
			} else if ("action_media_to_renderer_transitioning".equalsIgnoreCase(intentId)) {
				// onPrepared passes the item's duration and then the player's duration, which go
				// into the duration and seekable extras.
				intent.putExtra("action_intent_renderer_duration", localData[0]);
				intent.putExtra("action_intent_renderer_seekable", localData[1]);
			}

			this.context.sendBroadcast(intent);
		}
	}

	/**
	 * Starts or resumes playback when play is true, pauses it otherwise, and updates the controls.
	 * 
	 * @param play -- true for playback/resume, false for pause
	 * @param notifyToRenderer -- whether the renderer is told about the new state
	 */
	void togglePlayback(boolean play, boolean notifyToRenderer) {
		if (play) {
			// Besides starting the player, this resizes the surface and requests audio focus.
			startVideoPlayback();
			updateControls(RendererStatus.PLAYING.toString());
			if(notifyToRenderer){
				notifyToRenderer("action_media_to_renderer_playing");
			}
		} else {
			mediaPlayer.pause();
			updateControls(RendererStatus.PAUSED_PLAYBACK.toString());
			if(notifyToRenderer){
				notifyToRenderer("action_media_to_renderer_paused_playback");
			}
		}
	}
	
	/**
	 * Button enablement depends only on playPosition; for example, with a three-item list at
	 * position 2, next is disabled and previous is enabled. STOPPED and PAUSED both show the play
	 * button, and any other state leaves visibility unchanged.
	 */
	private void updateControls(String state) {
		if (playPosition == videoList.size() - 1) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}

		if (playPosition == 0) {
			previousButton.setEnabled(false);
		} else {
			previousButton.setEnabled(true);
		}

		if (state.equals(RendererStatus.PAUSED_PLAYBACK.toString())) {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		} else if (state.equals(RendererStatus.PLAYING.toString())) {
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		} else if (state.equals(RendererStatus.STOPPED.toString())) {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		}
	}

	final void playOrDownload(String path, String fileSize) {
		// Takes the text after the last '/'. With no slash, lastIndexOf gives -1 and the whole
		// path is used. For "dir/sub/clip.mp4" the cache file is "clip.mp4".
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		
		// A copy already in the share cache is shared at once with empty text, and nothing is
		// downloaded.
		if(new File(AppPaths.shareCacheDir + File.separator + fileName).exists()){
			shareVideo("", AppPaths.shareCacheDir + File.separator + fileName);
		}else {
			BeaconApplication app = (BeaconApplication) getApplication();
			// Only a net type of 1 downloads without a confirmation dialog.
			int type = app.getNetType();
			// other network types ask before downloading
			if (type == 1) {
				downloadVideo(fileName,path, fileSize);
			} else {
				showInternetShareDialog(fileName,path, fileSize);
			}
		}
	}
	
	/**
	 * Shows a cancellable progress dialog starting at 0%, registers progressReceiver for download
	 * progress broadcasts, then queues a TransferRecord with the task service.
	 */
	final void downloadVideo(String fileName, String filePath, String fileSize) {
		progressDialog = ShareCircleProgressDialog.showShareCircleDialog(context,
				getString(R.string.share_progress_info, "0%"),
				true, new VideoCancelListener(this, filePath));

		IntentFilter downLoadFilter = new IntentFilter();
		downLoadFilter.addAction("com.lenovo.homecloud.TaskDownLoadProgressReceiver");
		context.registerReceiver(progressReceiver, downLoadFilter);
		TransferRecord tr = new TransferRecord();
		tr.setFileName(fileName);
		// fileSize must be a decimal long. Otherwise Long.parseLong throws NumberFormatException after
		// the dialog and receiver are set up but before the task is added.
		tr.setFileSize(Long.parseLong(fileSize));
		tr.setTaskType(6);
		tr.setPause("1");
		tr.setTransferredBytes(0L);
		tr.setFilePath(filePath);
		SessionState.taskService.addDownload(tr);
	}
	
	private void loadIntent(){
		handleIntent(null);
	}

	/**
	 * Needs currentData and audioManager to be set already, which is why onCreate calls loadIntent
	 * and gets the audio service before calling this.
	 */
	private void initViews(){
		if(playControl == null){
			playControl = new PlayControl(this);
		}
		
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		topBar = (RelativeLayout) findViewById(R.id.top_bar);
		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		backButton = (ImageButton) findViewById(R.id.back);
		menuButton = (ImageButton) findViewById(R.id.menu);
		titleView = (TextView) findViewById(R.id.title);
		processTimeView = (TextView) findViewById(R.id.time_process);
		totalTimeView = (TextView) findViewById(R.id.time_sum);
		voiceButton = (ImageButton) findViewById(R.id.music_voice);
		progressSeekBar = (SeekBar) findViewById(R.id.process_seekBar);
		voiceSeekBar = (SeekBar)findViewById(R.id.voice_seekBar);
		playButton = (ImageButton) findViewById(R.id.play);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		nextButton = (ImageButton) findViewById(R.id.next);
		previousButton = (ImageButton) findViewById(R.id.previous);
		progressLayout = (LinearLayout)findViewById(R.id.progress);
	
		bottomBar.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);
		voiceSeekBar.setOnSeekBarChangeListener(voiceChangeListener);
		updateControls(RendererStatus.STOPPED.toString());
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers were needed for MediaPlayer output on older platform versions; newer
		// versions ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		titleView.setText(currentData.getTitle());
		processTimeView.setText(formatTime(0));

		// Progress runs on a fixed 0 to 1000 scale, and the bar stays disabled until onPrepared
		// sees a non-zero duration.
		progressSeekBar.setMax(1000);
		progressSeekBar.setEnabled(false);
		
		// The volume bar uses the music stream's own step range, so one bar step equals one volume
		// step.
		voiceSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		voiceSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * Clears the size and prepared flags first, so a start cannot be triggered by the previous
	 * item's callbacks. prepareAsync returns at once; the result arrives later through onPrepared
	 * or onError.
	 */
	private void preparePlayer() {		
		Log.d("VideoPlayActivity", "current mPath =" + currentPath);

		resetPlaybackState();

		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(context, Uri.parse(currentPath));
			
			mediaPlayer.setDisplay(surfaceHolder);

			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mediaPlayer.prepareAsync();

		} catch (Exception e) {
			Log.e("VideoPlayActivity", "error: " + e.getMessage(), e);
			e.printStackTrace();
		}
	}

	/**
	 * Sets the surface to the full screen first, then fits the video inside it while keeping its
	 * aspect ratio.
	 */
	private void adjustSurfaceSize() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// The video is fitted into the whole screen
		int parentWidth = screenWidth;
		int parentHeight = screenHeight;

		if (surfaceHolder != null) {
			surfaceHolder.setFixedSize(screenWidth, screenHeight);
		}

		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		Log.e("VideoPlayActivity", "w = " + videoWidth + "H =" + videoHeight);
		// If the player reports a zero width or height, the surface keeps the full-screen size.
		if (videoWidth != 0 && videoHeight != 0) {
			// Compute the adjusted size, rounded up to even values
			int newWidth, newHeight;

			// Compares aspect ratios without division. For a 1280x720 screen and a 1920x800 video,
			// 1382400 > 1024000, so the width is limited: 1280 wide and 800*1280/1920 = 533,
			// rounded to 534 high. A 640x480 video instead gives 960x720.
			if (videoWidth * parentHeight > videoHeight * parentWidth) {
				// Adjusted newWidth is parentWidth
				newWidth = (parentWidth + 1) & ~1;
				// (x + 1) & ~1 rounds an odd value up to the next even one and leaves an even
				// value unchanged, for example 533 becomes 534.
				newHeight = (videoHeight * newWidth / videoWidth + 1) & ~1;
			} else {
				// Adjusted newHeight is parentHeight
				newHeight = (parentHeight + 1) & ~1;
				newWidth = (videoWidth * newHeight / videoHeight + 1) & ~1;
			}
			if (surfaceHolder != null) {
				surfaceHolder.setFixedSize(newWidth, newHeight);
			}
		}
	}

	/**
	 * Setting the field to null makes later null checks, such as the one in surfaceDestroyed, skip
	 * the released player.
	 */
	private void releaseMediaPlayer() {
		Log.d("VideoPlayActivity", "releaseMediaPlayer()");

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void resetPlaybackState() {
		videoWidth = 0;
		videoHeight = 0;
		prepared = false;
		hasVideoSize = false;
	}

	private void startVideoPlayback() {
		Log.v("VideoPlayActivity", "startVideoPlayback");
		adjustSurfaceSize();
		
		audioManager.requestAudioFocus(audioFocusListener, 
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		// The saved position is applied only when the player reports a non-zero duration;
		// otherwise playback starts from the beginning.
		if (seekPosition != 0 && mediaPlayer.getDuration() != 0) {
			mediaPlayer.seekTo(seekPosition);
			mediaPlayer.start();
		} else {
			mediaPlayer.start();
		}
		seekPosition = 0;
		handler.postDelayed(progressUpdater, 500);
	}

	/**
	 * Both bars are shown or hidden together, based on the bottom bar's current visibility.
	 */
	private void toggleControls() {
		if (bottomBar.getVisibility() == View.VISIBLE) {
			bottomBar.setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The items are added in a fixed order, share first and then play-to.
	 */
	private void createMenu() {
		if (popupWindow == null) {
			ArrayList<ProgressData> list = new ArrayList<ProgressData>();

			ProgressData shareItem = new ProgressData();
			shareItem.setIconResId(R.drawable.menu_list_share);
			shareItem.setTextResId(R.string.menu_list_share);
			list.add(shareItem);
			
			ProgressData playToItem = new ProgressData();
			playToItem.setIconResId(R.drawable.menu_list_play_to);
			playToItem.setTextResId(R.string.menu_list_play_to);
			list.add(playToItem);
			
			popupView = new MenuPanel(context, list, menuItemClickListener);

			popupWindow = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Focusable, a background drawable and outside-touchable together let a tap outside
			// the popup dismiss it.
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_menu_popup_bg));
			popupWindow.setOutsideTouchable(true);
		}
	}
	
	public void showCannotShareAlert(){
		NotificationDialogHelper notSharableDialog = new NotificationDialogHelper(
				VideoPlayActivity.this, R.string.init_alert, R.string.can_not_share,R.string.i_see);
		notSharableDialog.showWithListener(new VideoControlClickListener(this, notSharableDialog));
	}
	
	/**
	 * A null or empty path sends plain text. An existing file is attached as a video stream. A
	 * path that is not an existing file gets neither a type nor a stream.
	 */
	public void shareVideo(String text, String filePath) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		if (filePath == null || filePath.equals("")) {

			intent.setType("text/plain");
		} else {
			File f = new File(filePath);
			if (f != null && f.exists() && f.isFile()) {

				intent.setType("video/*");
				File file = new File(filePath);

				Uri uri = Uri.fromFile(file);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
		}

		intent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.menu_list_share));

		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent,
				getString(R.string.menu_list_share)));
	}
	
	/**
	 * The positive listener receives the file name, path and size, so the download can go ahead
	 * once the user confirms.
	 */
	public void showInternetShareDialog(String fileName, String filePath, String fileSize) {
		ConfirmCancelDialogHelper mobileCheckDialog = new ConfirmCancelDialogHelper(VideoPlayActivity.this, R.string.init_alert, R.string.share_in_internet_info);
		
		mobileCheckDialog.showWithPositiveListener(new VideoActionClickListener(this, mobileCheckDialog, fileName, filePath, fileSize));
	}
	
	public boolean isPrepared() {
		return prepared;
	}


	/**
	 * Any result that carries data is treated as a renderer choice; requestCode and resultCode are
	 * not checked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			String rendererBookmark = data.getStringExtra("bookmark");
			sendMedia(rendererBookmark);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Buffering percentages are only logged; the buffering indicator is driven by onInfo.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		FileLog.error("VideoPlayActivity", "onBufferingUpdate percent:" + percent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.menu:
			showMenu(v);
			break;
		case R.id.surfaceView:
			toggleControls();
			break;
		case R.id.play:
			togglePlayback(true, true);
			break;
		case R.id.pause:
			togglePlayback(false, true);
			break;
		// The index is moved first and the new value is passed on, so playPosition already points
		// at the new item while changePlayVideo runs.
		case R.id.next:
			changePlayVideo(++playPosition);
			break;
		case R.id.previous:
			changePlayVideo(--playPosition);
			break;

		default:
			break;
		}

	}

	// MediaPlayer
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Clears the flags and stops progress updates. When opened from the renderer side and not
		// on the last item, it moves on to the next item. The stopped state and broadcast follow
		// in either case.
		Log.v("VideoPlayActivity", "onCompletion");
		
		resetPlaybackState();
		handler.removeCallbacks(progressUpdater);
		
		if(fromRenderer && playPosition < videoList.size() - 1){
			changePlayVideo(++playPosition);
		}
		updateControls(RendererStatus.STOPPED.toString());
		notifyToRenderer("action_media_to_renderer_stoped");
	}

	/**
	 * Fits the surface to the new screen size after a rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustSurfaceSize();
	}

	/**
	 * Audio focus handling, the wake lock and the intent data must all be ready before initViews
	 * runs. The volume control stream makes the hardware keys change the music stream that the
	 * player uses.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_play_activity);
		context = this;
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VideoPlayActivity");
		
		loadIntent();
		initViews();
	}

	/**
	 * Tells the renderer side that playback stopped, frees the player and gives up audio focus.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		notifyToRenderer("action_media_to_renderer_stoped");
		releaseMediaPlayer();
		resetPlaybackState();
		
		audioManager.abandonAudioFocus(audioFocusListener);
	}

	/**
	 * Code -38 is logged and nothing else happens. Every other error resets the player, shows a
	 * message, stops progress updates and hides the buffering indicator. Returning true keeps
	 * MediaPlayer from calling onCompletion afterwards.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		int messageId;
		FileLog.error("VideoPlayActivity", "onError what= " + what + "extra=" + extra);
		switch (what) {
		case -38:
			// ignored
			break;

		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			mediaPlayer.reset();
			Toast.makeText(
					context,
					getResources().getString(
							R.string.media_error_not_valid_for_progressive_playback),
							Toast.LENGTH_LONG).show();
			handler.removeCallbacks(progressUpdater);
			progressLayout.setVisibility(View.GONE);
			break;

		// For the server-died and unknown cases, the extra code chooses the message: I/O, timed
		// out, malformed or unsupported, with the outer code's own message as the fallback.
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO:
				messageId = R.string.media_error_io;
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				messageId = R.string.media_error_timed_out;
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				messageId = R.string.media_error_malformed;
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				messageId = R.string.media_error_unsupported;
				break;
			default:
				messageId = R.string.media_error_server_died;
			}
			mediaPlayer.reset();
			Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
			handler.removeCallbacks(progressUpdater);
			progressLayout.setVisibility(View.GONE);
			break;

		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO:
				messageId = R.string.media_error_io;
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				messageId = R.string.media_error_timed_out;
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				messageId = R.string.media_error_malformed;
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				messageId = R.string.media_error_unsupported;
				break;
			default:
				messageId = R.string.media_error_unknown;
			}
			mediaPlayer.reset();
			Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
			handler.removeCallbacks(progressUpdater);
			progressLayout.setVisibility(View.GONE);
			break;

		default:
			mediaPlayer.reset();
			Toast.makeText(
					context,
					getResources().getString(R.string.error),
					Toast.LENGTH_LONG).show();
			handler.removeCallbacks(progressUpdater);
			progressLayout.setVisibility(View.GONE);
			break;
		}

		return true;
	}

	/**
	 * Only buffering start and end change the UI, by showing or hiding the loading layout; all
	 * other info codes are only logged.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.d("VideoPlayActivity", "onInfo =" + what);

		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			FileLog.error("VideoPlayActivity", "MEDIA_INFO_BUFFERING_START");
			progressLayout.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			FileLog.error("VideoPlayActivity", "MEDIA_INFO_BUFFERING_END");
			progressLayout.setVisibility(View.GONE);
			break;
		}

		return true;
	}

	/**
	 * The system has already changed the music volume when the key is released, so this only syncs
	 * the bar and the mute icon. For example, stepping down to 0 shows the mute icon, and any step
	 * back above 0 restores the normal icon.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean handled = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			
			voiceSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			handled = true;
			if(!muted){
				if(voiceSeekBar.getProgress() == 0){
					muted = true;
					voiceButton.setImageResource(R.drawable.player_voice_mute_btn);
				}
			}else{
				if(voiceSeekBar.getProgress() > 0){
					muted = false;
					voiceButton.setImageResource(R.drawable.player_voice_btn);
				}
			}
			break;
		}

		return handled ? handled : super.onKeyUp(keyCode, event);
	}

	/**
	 * The new intent replaces the list and flags before the named item is loaded.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		loadIntent();
		// A new intent replaces the list, and playback starts from the item it names.
		changePlayVideo(playPosition);
	}

	/**
	 * Releases the lock taken in onResume, so the screen is kept bright only while the activity is
	 * in the foreground.
	 */
	@Override
	protected void onPause() {
		wakeLock.release(); 
		super.onPause();
	}

	/**
	 * The total time comes from the item's metadata, not from the player. Playback starts here
	 * only when a size is already known and no saved position is waiting; otherwise
	 * onVideoSizeChanged starts it.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d("VideoPlayActivity", "onPrepared called");
		
		notifyToRenderer("action_media_to_renderer_transitioning", currentData.getDuration(), mp.getDuration());
		
		if (mediaPlayer.getDuration() != 0) {
			progressSeekBar.setEnabled(true);
		} else {
			progressSeekBar.setEnabled(false);
		}

		totalTimeView.setText(formatTime(currentData.getDuration()));

		prepared = true;
		if (prepared && hasVideoSize) {
			if (seekPosition == 0) {
				togglePlayback(true, true);
			}
		} else if (!hasVideoSize) {
			// video with no width and height
			mediaPlayer.reset();
			// Reached when no non-zero size has been reported by the time preparation finishes;
			// the player has been reset at this point.
			Toast.makeText(
					context,
					getResources().getString(
							R.string.media_error_no_width_height),
							Toast.LENGTH_LONG).show();
		}

		progressLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	/**
	 * The renderer status receiver is registered in onStart and unregistered in onStop.
	 */
	@Override
	protected void onStart() {
		AndroidRenderer.registerStatusReceiver(mediaReceiver, context);
		super.onStart();
	}

	/**
	 * The click on the pause button runs the same path as a user tap, which pauses the player,
	 * updates the controls and broadcasts the paused state.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		pauseButton.performClick();

		handler.removeCallbacks(progressUpdater);
		
		AndroidRenderer.unregisterStatusReceiver(mediaReceiver, context);
	}

	/**
	 * A zero dimension is ignored. Unlike onPrepared, this starts playback even when a saved
	 * position is waiting, and startVideoPlayback then seeks to that position.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v("VideoPlayActivity", "onVideoSizeChanged called");
		Log.e("VideoPlayActivity", "video width(" + width + ") or height(" + height + ")");
		if (width == 0 || height == 0) {
			Log.e("VideoPlayActivity", "invalid video width(" + width + ") or height(" + height
					+ ")");

			return;
		}

		hasVideoSize = true;

		if (prepared && hasVideoSize) {
			togglePlayback(true, true);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("VideoPlayActivity", "surfaceChanged called");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("VideoPlayActivity", "surfaceCreated called");

		// Each new surface gets a new player, in place of the last surface's, and preparing it
		// clears the size and prepared flags.
		releaseMediaPlayer();
		preparePlayer();
	}

	/**
	 * Pausing broadcasts the paused state, and the position is saved so the player built for the
	 * next surface can seek back to it.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mediaPlayer != null) {
			togglePlayback(false, true);

			seekPosition = mediaPlayer.getCurrentPosition();
		}
	}
}
