/*
 * Shows play controls for a media renderer passed in the launching intent. onCreate loads the
 * MediaRendererState, opens a RendererContext at its bookmark and builds the views, and if a
 * context exists it calls refreshPlayback to set the status text, play/pause buttons, enabled
 * state and volume. Image items use the pic_* buttons and image status text; video and audio items
 * use the media_* buttons, the seek buttons and the volume bar. Clicks go through onClick to
 * togglePlayback, seekBy or the skip calls, and asynchronous results come back to onAsyncResult.
 * Renderer and queue listeners are attached in onResume and removed in onPause.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.content.MediaRendererState;
import com.pv.twonky.mediacontrol.AsyncListener;
import com.pv.twonky.mediacontrol.AsyncOperation;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.QueueStatusListener;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererState;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.mediacontrol.RendererStatusAdapter;
import com.pv.twonky.mediacontrol.util.MediaControlException;
import com.pv.twonky.metadata.MediaItemMetadata;

public class PlayControlDetailActivity extends BaseActivity implements View.OnClickListener,AsyncListener{
	private static final String LOG_TAG = "PlayControlDetailActivity";
	
	private ImageButton picPreviousButton;
	private ImageButton picNextButton;
	private ImageButton picStartButton;
	private ImageButton picPauseButton;
	private ImageButton mediaBackButton;
	private ImageButton mediaForwardButton;
	private ImageButton mediaPreviousButton;
	private ImageButton mediaNextButton;
	private ImageButton mediaStartButton;
	private ImageButton mediaPauseButton;
		
	SeekBar volumeSeekBar;
	
	TextView imageStatusText;
	TextView mediaStatusText;
	
	PlayControlHandler statusHandler;
	
	Context appContext;
	
	/**前一曲，下一曲的处理标识，0表示不处理，1表示需要处理前一曲，2表示需要处理下一曲*/
	int pendingSkip = 0;
	/**用来标记是不是开始播放，标记图片的暂停和开始*/
	boolean playStarted = false;
	
	RendererContext rendererContext;

	private MediaRendererState rendererData;
	
	/**
	 * listener of renderer's volume
	 * */
	SeekBar.OnSeekBarChangeListener volumeChangeListener = new RendererVolumeSeekBarListener(this);
	
	/**
	 * Both listeners are built around this activity and are registered on the renderer context
	 * only between onResume and onPause.
	 */
	QueueStatusListener queueStatusListener = new PlayQueueListener(this);
	RendererStatusAdapter rendererStatusListener = new PlayControlDetailRendererListener(this);
	
	/**
	 * Turns an "H:MM:SS" or "H:MM:SS.fff" renderer time into milliseconds. Hours become minutes,
	 * minutes become seconds, and the seconds part is added as a double before scaling by 1000, so
	 * "0:01:05.5" gives (1*60 + 5.5)*1000 = 65500. Null or empty input returns 0. Any parse
	 * failure also returns 0 and is logged, such as fewer than three colon-separated parts or a
	 * non-numeric field.
	 */
	private static int parseDuration(String sTime) {
        int time = 0;
        if (!TextUtils.isEmpty(sTime)) {
            try {
                String[] parts = sTime.split(":");
                int hoursInMinutes = Integer.parseInt(parts[0]) * 60;
                time = (Integer.parseInt(parts[1]) + hoursInMinutes) * 60;
                time = (int) ((Double.parseDouble(parts[2]) + time) * 1000);
            } catch (Exception e) {
                time = 0;
                Log.d(LOG_TAG, "Could not parse " + sTime);
            }
        }
        return time;
    }
	
	/**
	 * 恢复书签信息
	 * */
	private void restoreBookmark(Bookmark bookmark){
	    // With no bookmark, or when creation fails, rendererContext stays null; onCreate then
	    // skips refreshPlayback and onResume skips listener registration.
	    if (bookmark != null){
            rendererContext = MediaControl.createRendererContext();
            if (rendererContext == null){
                Log.e(LOG_TAG, "Error creating context: " + MediaControlResult.getLastResult());
            } else {
                rendererContext.goBookmark(bookmark);
            }
	    }
	}
	
	/**
	 * Set back to UNKNOWN each time a picture skip is sent from onClick.
	 */
	RendererStatus lastStatus = RendererStatus.UNKNOWN;
	
	/**
	 * Writes to the image status text or the media status text, depending on the item type, and
	 * changes neither for other types. STOPPED with more than one queued item shows the stopped
	 * message. Every other case, including STOPPED with a single item, shows a prefix followed by
	 * the item name. Requires a non-null rendererContext.
	 */
	private void updateStatusText(MediaType mediaType, String name, RendererStatus renderStatus){
		if(RendererStatus.STOPPED == renderStatus && rendererContext.getQueueItemCount() > 1){
			
			if(MediaType.IMAGE == mediaType){
				imageStatusText.setVisibility(View.VISIBLE);
				imageStatusText.setText(getString(R.string.play_to_stop));
			}else if(MediaType.VIDEO == mediaType || MediaType.AUDIO == mediaType){
				mediaStatusText.setVisibility(View.VISIBLE);
				mediaStatusText.setText(getString(R.string.play_to_stop));
			}
		}else{
			if(MediaType.IMAGE == mediaType){
				imageStatusText.setVisibility(View.VISIBLE);
				imageStatusText.setText(getString(R.string.home_music_play) + name);
			}else if(MediaType.VIDEO == mediaType || MediaType.AUDIO == mediaType){
				mediaStatusText.setVisibility(View.VISIBLE);
				mediaStatusText.setText(getString(R.string.play_to_starting) + name);
			}
		}
	}
	/**
	 * set blocked controls enabled
	 * */
	final void setControlsEnabled(MediaType mediatype,boolean enable) {
		// Previous and next are forced off when there is no context or at most one queued item.
		// Otherwise they are also forced off at the queue ends: with 3 items at play index 2, next
		// is off while previous follows enable. Start and pause, plus the seek buttons and volume
		// bar for media, simply follow enable.
		if(MediaType.IMAGE == mediatype){
			if(rendererContext == null || rendererContext.getQueueItemCount() <= 1){
				picPreviousButton.setEnabled(false);
				picNextButton.setEnabled(false);
			}else{
				if(rendererContext.getPlayIndex() == 0){
					picPreviousButton.setEnabled(false);
				}else{
					picPreviousButton.setEnabled(enable);
				}
				if(rendererContext.getPlayIndex() == rendererContext.getQueueItemCount()-1){
					picNextButton.setEnabled(false);
				}else{
					picNextButton.setEnabled(enable);
				}
			}
			picStartButton.setEnabled(enable);
			picPauseButton.setEnabled(enable);
		}else if(MediaType.VIDEO == mediatype || MediaType.AUDIO == mediatype){
			if(rendererContext == null || rendererContext.getQueueItemCount() <= 1){
				mediaPreviousButton.setEnabled(false);
				mediaNextButton.setEnabled(false);
			}else{
				if(rendererContext.getPlayIndex() == 0){
					mediaPreviousButton.setEnabled(false);
				}else{
					mediaPreviousButton.setEnabled(enable);
				}
				if(rendererContext.getPlayIndex() == rendererContext.getQueueItemCount()-1){
					mediaNextButton.setEnabled(false);
				}else{
					mediaNextButton.setEnabled(enable);
				}
			}
			mediaBackButton.setEnabled(enable);
			mediaForwardButton.setEnabled(enable);
			mediaStartButton.setEnabled(enable);
			mediaPauseButton.setEnabled(enable);
			volumeSeekBar.setEnabled(enable);
		}
	}
	
	
	private void loadRendererData() {
		
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry a serialized MediaRendererState under "renderer_data".
		rendererData = (MediaRendererState) bundle.getSerializable("renderer_data");	
		
		// This runs before the views are built, so onCreate can test rendererContext afterwards to
		// decide whether to refresh.
		restoreBookmark(rendererData.getBookmark());
		statusHandler = new PlayControlHandler(this);		
	}

	
	//选择合适的播放按钮显示，是开始还是结束显示
	private void setPlayPauseVisibility(MediaType mediaType, boolean isPlaying){
		// Start and pause occupy one spot: one of the pair is VISIBLE and the other GONE, with
		// pause shown while playing.
		if(MediaType.IMAGE == mediaType){
			if(isPlaying){
				picStartButton.setVisibility(View.GONE);
				picPauseButton.setVisibility(View.VISIBLE);
			}else{
				picPauseButton.setVisibility(View.GONE);
				picStartButton.setVisibility(View.VISIBLE);
			}
		}else if(MediaType.VIDEO == mediaType || MediaType.AUDIO == mediaType){
			if(isPlaying){
				mediaStartButton.setVisibility(View.GONE);
				mediaPauseButton.setVisibility(View.VISIBLE);
			}else{
				mediaPauseButton.setVisibility(View.GONE);
				mediaStartButton.setVisibility(View.VISIBLE);
			}
		}
	}
	private void initViews() {
		setContentView(R.layout.play_control_to_detail_activity);
		// Reads rendererData, so loadRendererData must have run first.
		setupTitleBar(rendererData.getDeviceName(), R.drawable.back_button_selector, 0);
		picPreviousButton = (ImageButton)findViewById(R.id.pic_pre);
		picNextButton = (ImageButton)findViewById(R.id.pic_next);
		picStartButton = (ImageButton)findViewById(R.id.pic_start);
		picPauseButton = (ImageButton)findViewById(R.id.pic_pause);
		mediaBackButton = (ImageButton)findViewById(R.id.media_back);
		mediaForwardButton = (ImageButton)findViewById(R.id.media_forward);
		mediaPreviousButton = (ImageButton)findViewById(R.id.media_pre);
		mediaNextButton = (ImageButton)findViewById(R.id.media_next);
		mediaStartButton = (ImageButton)findViewById(R.id.media_start);
		mediaPauseButton = (ImageButton)findViewById(R.id.media_pause);
		volumeSeekBar = (SeekBar)findViewById(R.id.voice_seekbar);
		imageStatusText = (TextView)findViewById(R.id.play_to_seeing);
		mediaStatusText = (TextView)findViewById(R.id.play_to_starting);
		
		picPreviousButton.setOnClickListener(this);
		picNextButton.setOnClickListener(this);
		picStartButton.setOnClickListener(this);
		picPauseButton.setOnClickListener(this);
		mediaBackButton.setOnClickListener(this);
		mediaForwardButton.setOnClickListener(this);
		mediaPreviousButton.setOnClickListener(this);
		mediaNextButton.setOnClickListener(this);
		mediaStartButton.setOnClickListener(this);
		mediaPauseButton.setOnClickListener(this);
		
		// Both panels start disabled; refreshPlayback enables the one that matches the current
		// item's type.
		setControlsEnabled(MediaType.VIDEO, false);
		setControlsEnabled(MediaType.IMAGE, false);
		
		volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
	}
	
	
	/**
	 * 刷新播放界面的播放状态
	 * */
	final void refreshPlayback(){
		//检查上一次操作的结果，并跳转到当前播放的队列项
		int playIndex = rendererContext.getPlayIndex();
		// Navigating to the index the renderer already reports makes the metadata calls below read
		// the current queue item.
		rendererContext.goQueueItemIndex(playIndex);
		try {
			// A failed navigation is only logged and the refresh continues anyway.
			MediaControlException.checkResult("Error navigating to queue item index "
			+ playIndex + ".");
			
		} catch (MediaControlException e) {
			e.printStackTrace();
		} 

    	// Title and media type come from the queue item navigated to above; 0 is the first value of each field.
    	String currentName = rendererContext.extractQueueItemMetadata(MediaItemMetadata.TITLE, 0);
        RendererState state = rendererContext.getState();
        
        MediaType mediaType = MediaType.UNKNOWN;
        // Items with no media type stay UNKNOWN, and for UNKNOWN neither panel is touched by the
        // calls below.
        if(rendererContext.extractQueueItemMetadata(MediaItemMetadata.MEDIA_TYPE, 0) != null){
			mediaType = MediaType.fromString(rendererContext.extractQueueItemMetadata(MediaItemMetadata.MEDIA_TYPE, 0));//获取媒体类型值
        }
        
        // A null state skips every button update, but the volume is still read.
        if(state != null){
        	Log.d(LOG_TAG, "name =" + currentName + "state is" + state.toString());
	        updateStatusText(mediaType, currentName, state.status);
	        // PLAYING shows pause and enables the controls. PAUSED_PLAYBACK, or STOPPED with one
	        // queued item, shows start and enables the controls only while playStarted is false.
	        // Any other status, such as STOPPED with several items, disables the panel.
	        if (RendererStatus.PLAYING == state.status){
	        	setPlayPauseVisibility(mediaType, true);
	        	setControlsEnabled(mediaType, true);
	        } else if (RendererStatus.PAUSED_PLAYBACK == state.status
	                || (RendererStatus.STOPPED == state.status && rendererContext.getQueueItemCount() == 1)){
	        	if(playStarted == false){
	        		setPlayPauseVisibility(mediaType, false);
	        		setControlsEnabled(mediaType, true);
	        	}
	        } else setControlsEnabled(mediaType, false);
        }
		//读取音量值
		volumeSeekBar.setProgress(rendererContext.getVolumePercent());	
	}
	
    /**
     * Picks the action from the current status. STOPPED starts playback synchronously with the
     * context's play modes, and PAUSED_PLAYBACK resumes. Every other status pauses; both resume
     * and pause report to onAsyncResult. With no context or no state it only logs. The click
     * handlers swap the start/pause buttons before calling this, without waiting for the outcome.
     */
    public void togglePlayback() {
    	
        if (rendererContext != null && rendererContext.getState() != null) {
        	Log.d(LOG_TAG, "state is" + rendererContext.getState().status);
            if (rendererContext.getState().status == RendererStatus.STOPPED) {//处在停止状态
                rendererContext.play(rendererContext.getPlayModes());
                
            } else if (rendererContext.getState().status == RendererStatus.PAUSED_PLAYBACK) {//处在暂停状态
                rendererContext.resumeAsync(this, 5000L);
            } else {//处在播放状态
                rendererContext.pauseAsync(this, 5000L);
            }
            
        } else {
        	Log.d(LOG_TAG, "pauseAndResume mContextR is null!!");
        }
    }
    
    /**
     * 用户点击后退和前进时调用
     * */
    public void seekBy(boolean forward) {
    	
        // Moves 10 seconds from the parsed position, clamped to 0 and to the duration. At 0:00:55
        // of 0:01:00, forward seeks to 60000 ms; back from 0:00:04 seeks to 0. An unparsable
        // duration counts as 0, so a forward seek then goes to 0. Requires a context with a
        // non-null state.
        long curPosition = parseDuration(rendererContext.getState().position);
        long duration = parseDuration(rendererContext.getState().duration);
        if (forward) {
            if (curPosition + 10000L <= duration) {
                curPosition += 10000L;
            } else {
                curPosition = duration;
            }
            rendererContext.seekMillisAsync(curPosition, this, 5000L);
        } else {
            if (curPosition - 10000L < 0) {
                curPosition = 0;
            } else {
                curPosition -= 10000L;
            }
            rendererContext.seekMillisAsync(curPosition, this, 5000L);
        }
    }
    
    /**
     * Only failures reach the user, as a long toast using appContext; successful results are just
     * logged.
     */
    @Override
	public void onAsyncResult(AsyncOperation asyncOperation,
			MediaControlResult mediaControlResult, final Object objResult) {
    	
    	Log.d(LOG_TAG, "onAsyncResult " + asyncOperation + "  " + mediaControlResult +  "   " + objResult);
    	
    	 if (mediaControlResult != MediaControlResult.SUCCESS) {
			Toast.makeText(
					appContext,
					getString(R.string.play_to_detail_control_fail),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Every click except the title bar's right button and the two seek buttons first disables both
	 * panels, until refreshPlayback enables them again. Picture previous/next while PLAYING only
	 * pause and record pendingSkip instead of skipping; otherwise the skip is sent at once. Media
	 * previous/next always skip directly. The right button opens MouseRunningActivity with the
	 * renderer's connect address and device name.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.right_button && v.getId() != R.id.media_back && v.getId() != R.id.media_forward) {
			setControlsEnabled(MediaType.IMAGE, false);
			setControlsEnabled(MediaType.VIDEO, false);
		}
		switch (v.getId()) {
		case R.id.pic_pre:
			//判断当前播放状态是否是在播放，如果是"正在播放"则需要先停止当前的播放再考虑前一曲
			if (rendererContext.getState().status == RendererStatus.PLAYING) { 
				picStartButton.setVisibility(View.VISIBLE);
				picPauseButton.setVisibility(View.GONE);
				togglePlayback();
				pendingSkip = 1;
			} else {
				rendererContext.skipPreviousAsync(this, 5000L);
				setControlsEnabled(MediaType.IMAGE, false);
				lastStatus = RendererStatus.UNKNOWN;
			}
			break;
		case R.id.pic_start:
			picStartButton.setVisibility(View.GONE);
			picPauseButton.setVisibility(View.VISIBLE);
			togglePlayback();
			break;
		case R.id.pic_pause:
			picStartButton.setVisibility(View.VISIBLE);
			picPauseButton.setVisibility(View.GONE);
			togglePlayback();
			break;
		case R.id.pic_next:
		    //判断当前播放状态是否是在播放，如果是"正在播放"则需要先停止当前的播放再考虑下一曲
			if (rendererContext.getState().status == RendererStatus.PLAYING) { 
				picStartButton.setVisibility(View.VISIBLE);
				picPauseButton.setVisibility(View.GONE);
				togglePlayback();
				pendingSkip = 2;
			} else {
				rendererContext.skipNextAsync(this, 5000L);
				setControlsEnabled(MediaType.IMAGE, false);
				lastStatus = RendererStatus.UNKNOWN;
			}
			break;
		case R.id.media_pre:
			rendererContext.skipPreviousAsync(this, 5000L);
			break;
		case R.id.media_back:
			seekBy(false);
			break;
		case R.id.media_start:
			mediaStartButton.setVisibility(View.GONE);
			mediaPauseButton.setVisibility(View.VISIBLE);
			togglePlayback();
			break;
		case R.id.media_pause:
			mediaPauseButton.setVisibility(View.GONE);
			mediaStartButton.setVisibility(View.VISIBLE);
			togglePlayback();
			break;
		case R.id.media_forward:
			seekBy(true);
			break;
		case R.id.media_next:
			rendererContext.skipNextAsync(this, 5000L);
			break;
		case R.id.right_button:
			Intent mouseIntent = new Intent(PlayControlDetailActivity.this, MouseRunningActivity.class);
			mouseIntent.putExtra("connectIp", rendererData.getConnectIp());
			mouseIntent.putExtra("device_name", rendererData.getDeviceName());
			startActivity(mouseIntent);
		default:
			super.onClick(v);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept so onAsyncResult has a Context for its toast.
		appContext = this;
		
		// Order matters: initViews reads rendererData for the title, and refreshPlayback needs
		// both the views and a context.
		loadRendererData();
		
		initViews();//初始化界面显示的控件
		
		if(rendererContext != null){
			refreshPlayback();
		}
	}
	
	
	/**
	 * Listeners are added each time the activity comes to the front, so they receive updates only
	 * while it is resumed.
	 */
	@Override
	protected void onResume() {
		//警惕panic
		if(rendererContext != null){
			rendererContext.addRendererStatusListener(rendererStatusListener);
	        rendererContext.addQueueStatusListener(queueStatusListener);
		}
		super.onResume();
	}
	/**
	 * Removes every renderer and queue status listener on the context, not only the two added in
	 * onResume.
	 */
	@Override
	protected void onPause(){
		if(rendererContext != null){
			//remove all listeners
			rendererContext.removeAllRendererStatusListeners();
			rendererContext.removeAllQueueStatusListeners();
		}
		super.onPause();
	}
}
