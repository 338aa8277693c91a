/*
 * Java front end of a native media player with a MediaPlayer-like lifecycle held in mState. Class
 * loading runs loadNativeLibrary once, and if it fails the constructor throws and both
 * CreatePlayer methods return null. The usual order is setDataSource, setDisplay, prepareAsync,
 * then start after onPrepared, with pause, seekto and reset in between. prepareAsync hands mBundle
 * and a weak self-reference to nativeinit; native events come back through the static notify,
 * which posts them to an EventHandler on the creating thread's looper. That handler updates the
 * fields below and calls the listeners. start registers HDMI and Wi-Fi P2P receivers, and pause
 * and reset unregister them, so the native layer always knows the current mirroring connections.
 */
package com.pv.pvpcsplayer;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.AndroidException;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Set;

public class PVPCSPlayer implements com.pv.pvpcsplayer.PlayerInterface
{
	
	
	/**
	 * 100000 milli-percent equals 100 %, the normal speed; CHECK_LIVE counts stalls only at this
	 * rate.
	 */
	private static final int NORMAL_PLAYBACK_RATE_MILLIPERCENT = 100000;    

	
	/**
	 * Set by retry() when a failure happened while paused, so the restart in INIT_COMPLETED pauses
	 * again.
	 */
	boolean mErrInPause = false;
	

	
	int mPlaybackRateInMilliPercent = NORMAL_PLAYBACK_RATE_MILLIPERCENT;

	
	/**
	 * These codes are the message.what values that EventHandler switches on; they must stay in
	 * step with its case labels.
	 */
	private static final int PLAYBACK_COMPLETE_EVENT = 10;
	private static final int PROGRESS_EVENT = 8;
	private static final int VIDEO_SIZE_EVENT = 9;
	private static final int TRACKINFO_EVENT = 2;
	private static final int INIT_COMPLETED_EVENT = 4;
	private static final int INIT_FAILED_EVENT = 5;
	private static final int DURATION_EVENT = 7;
	private static final int VIDEO_PROFILE_TOO_HIGH_EVENT = 13;
	private static final int AUDIO_PROGRESS_EVENT = 11;
	private static final int VIDEO_PROGRESS_EVENT = 12;
	private static final int PAUSE_COMPLETE_EVENT = 14;
	private static final int BITSTREAM_SWITCHED_EVENT = 15;
	private static final int SEEK_COMPLETED_EVENT = 16;
	private static final int SEEK_FAILED_EVENT = 17;
	private static final int UNDERFLOW_EVENT = 19;
	private static final int DATAREADY_EVENT = 20;
	private static final int PLAYBACK_ERROR = 21;
	
	private static final int SW_RENDERER_NEEDED = 22;
	private static final int OVERFLOW_EVENT = 23;
	private static final int POORLY_INTERLEAVED_CONTENT_EVENT = 24;
	private static final int SEEK_DISABLED=25;
	private static final int TEXT_MEDIA_DATA = 26;
	private static final int SETRATE_OK=27;
	private static final int SETRATE_DENIED=28;
	private static final int TRACK_INFO_DATA= 29;
	private static final int PARENTAL_RATING_CHANGED_EVENT = 31;
	
	private static final int DO_SEEK = 32;
	private static final int DO_PREPARE = 33;
	private static final int SAR_VIDEO_SIZE_EVENT = 34;
	
	private static final int SCREEN_CAPTURE_ERROR = 96;
	private static final int ERROR_MIRRORING_DETECTED = 97;
	private static final int ERROR_CONTEXT_ACTIVITY_REQUIRED = 98;
	
	private static final int LICENSE_FATAL_ERROR_EVENT = 99;
	
    private static final int CHECK_LIVE = 64;
    
    private static final String HDMI_INTENT = "android.intent.action.HDMI_AUDIO_PLUG";
    
    /**
     * Static, so every instance reports the same session id.
     */
    public static int mAudioSessionId = 0;
    /**
     * Runs once at class load; a false value makes every constructor call throw.
     */
    private static boolean mLibLoaded = loadNativeLibrary();
	
	public int mNativeContext = 0;
	public int mNativeListenerContext;
	public Surface mNativeSurface;
	/**
	 * Static context and activity are shared by all players; the latest constructor or
	 * setPlayerActivity call overwrites them.
	 */
	private static Context mContext = null;
	private static Activity mActivity = null;
	
	private PlayerInterface.OnBufferingUpdateListener mOnBufferingUpdateListener;
	PlayerInterface.OnCompletionListener mOnCompletionListener;
	PlayerInterface.OnErrorListener mOnErrorListener;
	PlayerInterface.OnInfoListener mOnInfoListener;
	PlayerInterface.OnPreparedListener mOnPreparedListener;
	PlayerInterface.OnSeekCompleteListener mOnSeekCompleteListener;
	PlayerInterface.OnTextMediaDataListener mOnTextMediaDataListener;
	PlayerInterface.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	
	private String mURL;
	
	int mDuration = 0;
	int mPosition = 0;
	int mClipHeight = 0;
	int mClipWidth = 0;
	int mClipSarWidth = 0;
	int mClipSarHeight = 0;
	/**
	 * Counts consecutive retries in retry(); reset() leaves it alone so the limit spans several
	 * re-prepares.
	 */
	int mResetCounter = 0;
	/**
	 * -1 until a BITSTREAM_SWITCHED_EVENT reports the bitrate in use.
	 */
	int mBitrate = -1;
	/**
	 * Cap passed to nativeinit; lowered by VIDEO_PROFILE_TOO_HIGH_EVENT when auto-limiting is on.
	 */
	int mPeakBitrate = 1900000;
	
	
	/**
	 * -1 means no progress reported since start or the last bitrate switch; CHECK_LIVE reads this
	 * for video.
	 */
	int mAudioProgress = -1;
	int mVideoProgress = -1;
	/**
	 * -1 means no deferred seek is pending.
	 */
	int mSeekTarget = -1;
	/**
	 * Number of one-second CHECK_LIVE ticks without progress that are tolerated before a stall is
	 * reported.
	 */
	int mfreezeThreshold = 15;
	int mNumAutoRetry = 5;
	boolean mAutoRetryWhenAudioFroze = true;
	
	boolean mAutoRetryWhenVideoFroze = true;
	
	boolean mAutoLimitBitrateWhenStartFailed = true;
	boolean mAutoRetryWhenFail_Boolean = true;
	boolean mUnderflow = false;
	
	/**
	 * True while a re-prepare is under way from retry or looping, so INIT_COMPLETED skips the
	 * normal onPrepared path.
	 */
	boolean mRetryPrepare = false;
	boolean mLoopMode = false;
	/**
	 * Records whether onPrepared has been delivered for the current session.
	 */
	boolean mOnPrepareSent = false;
	
	/**
	 * Ticks since the last audio or video progress event, raised by CHECK_LIVE and zeroed by the
	 * progress events.
	 */
	int mAudioUpdate = 0;
	int mVideoUpdate = 0;
	boolean mSwRendererNeeded = false;
	
	
	
	boolean mSeekDisabled = false;
	
	State mState = State.STATE_IDLE;
	
	/**
	 * Settings passed to nativeinit; setDataSource(Bundle) replaces it, and prepareAsync and
	 * retry() add keys to it.
	 */
	Bundle mBundle = new Bundle();
	/**
	 * Stays null only if neither the current nor the main looper exists.
	 */
	EventHandler mEventHandler = null;
	
	private static SurfaceView mSurfaceView = null;
	
	/**
	 * Empty, not null, until TRACK_INFO_DATA has been parsed.
	 */
	private PlayerInterface.TrackInfo[] mTrackInfo = new TrackInfo[0];
	
	public static int HDMI = 0;
	public static int MIRACAST = 1;
	
	// indicates the state of HDMI cable current
	boolean mHDMIPlugged = true;
	
	//For Wifi P2P receiver.
	private static final String WifiP2PConnectionStateChangeAction =
		"android.net.wifi.p2p.CONNECTION_STATE_CHANGE";
	
	// indicates the state of MIRACAST current
	private boolean mMIRACASTDetected = false;
	/**
	 * These flags keep unregisterReceiver from being called for a receiver that is not registered,
	 * which the platform rejects with an exception.
	 */
	private boolean mHDMIReceieverRegistered = false;
	private boolean mWifiP2PReceieverRegistered = false;
	private boolean mPlayItemIsDTCP = false;
	/**
	 * Set by HDMISecurityCheck.
	 */
	private boolean mFatalErrorDetected = false;
	
	private final HDMIBroadcastReceiver mHDMIReceiver = new HDMIBroadcastReceiver(this);
	private final WifiP2PBroadcastReceiver mWifiP2PReceiver = new WifiP2PBroadcastReceiver(this);
	// Weak reference handed to the native layer as the callback context
	private WeakReference mApp;
	
	private PVPCSPlayer()throws InstantiationException
	{
		if(mLibLoaded == false) 
			throw (new InstantiationException("Your device is not supported."));
			
		// The native layer gets only this weak reference, so notify finds null once the player has
		// been collected.
		mApp = new WeakReference(this);
		
		// Events are handled on the creating thread's looper when it has one, and on the main
		// looper otherwise.
		Looper looper = Looper.myLooper();
		if (looper != null)
			mEventHandler = new EventHandler(this, this, looper);
		else
		{
			looper = Looper.getMainLooper();
			if (looper != null)
				mEventHandler = new EventHandler(this, this, looper);
			else
				mEventHandler = null;
		}
	}
	
	private PVPCSPlayer(Context conText, Activity activity) throws InstantiationException
	{
		// Runs the library check and handler setup first, then stores the static context and
		// activity.
		this();
		mContext = conText;
		mActivity = activity;
	}
	
	/**
	 * Passes whether the activity window has FLAG_SECURE to the native layer; without an activity
	 * nothing is sent.
	 */
	private void CheckScreenCaptureCapability()
	{
		LOG("Checking screen capture");
		if (mActivity != null)
		{
			int flagsSetByUser = mActivity.getWindow().getAttributes().flags;                
		    final int flagSecure = android.view.WindowManager.LayoutParams.FLAG_SECURE;

		    LOG("flagsSetByUser is " + flagsSetByUser);
		    LOG("flagSecure is " + flagSecure);
		    
		    // Tests the FLAG_SECURE bit in the window's flag mask; other flags do not affect the
		    // result.
		    if ((flagsSetByUser & flagSecure) != 0)
		    {
		    	LOG("FLAG_SECURE is set");
		    	nativesetscreencapturedisabled(true);
			}
		    else
		    {
		    	LOG("FLAG_SECURE is not set");
		    	nativesetscreencapturedisabled(false);
		    }
		}
	}

	
	/**
	 * Returns null instead of throwing when the native libraries did not load.
	 */
	public static PlayerInterface CreatePlayer()
	{
		PlayerInterface player = null;
		try
		{
			player = new PVPCSPlayer();
		}
		catch(InstantiationException e)
		{
			LOG(e.toString());
			player = null;
		}
		return player; 
	}
	
	public static PlayerInterface CreatePlayer(Context conText, Activity activity)
	{
		PlayerInterface player = null;
		try
		{
			player = new PVPCSPlayer(conText, activity);
		}
		catch(InstantiationException e)
		{
			LOG(e.toString());
			player = null;
		}
		return player; 
	}
	
	/**
	 * Tells the native layer that the connection between the player
	 *  and the mirroring receiver is established or lost.
	 * 
	 * @param type Type of mirroring (HDMI=0 or MIRACAST=1)
	 * @param connected True if connection is established; otherwise false.
	 */
	final native void nativeupdatemirroringconnectionstatus(int type, boolean connected);
	
	/**
	 * Returns true, and flags a fatal error, when HDMI is plugged while DTCP content is played.
	 */
	final boolean HDMISecurityCheck()
	{
		// Returns true and sets mFatalErrorDetected only when HDMI is plugged and the current item
		// is flagged DTCP; it is false in every other case.
		LOG("HDMISecurityCheck hdmi=" + mHDMIPlugged + " dtcp=" + mPlayItemIsDTCP);
			
		if (mHDMIPlugged && mPlayItemIsDTCP)
		{
			mFatalErrorDetected = true;
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * The condition is constant, so every message goes to the info log under the PVPCSPlayer tag.
	 */
	static void LOG(String msg)
	{
		if( Boolean.valueOf(true) )Log.i("PVPCSPlayer", msg);
	}
	
	/**
	 * Chooses libraries by SDK level from 7 upward. Each branch tries the four codec libraries
	 * inside its own catch, where a failure only logs a warning. The core player, the adaptor for
	 * that level and the graphics library are required: an UnsatisfiedLinkError from them reaches
	 * the outer catch and gives false. Levels below 7 throw AndroidException, which also gives
	 * false.
	 */
	private static boolean loadNativeLibrary()
	{
		boolean result = true;
		LOG("SDK_VERSION = " + "10");
		LOG("BUILD_VERSION = " + "FSP_1.538.0.0_RC.3531762.BOM14");
		
		
		LOG("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
		
		try
		{
			if (Build.VERSION.SDK_INT == 7)
			{
				try {
					LOG("try to load libavutil_v7.so");
					System.loadLibrary("avutil_v7");
					LOG("loaded libavutil_v7.so");
					LOG("try to load libavcodec_v7.so");
					System.loadLibrary("avcodec_v7");
					LOG("loaded libavcodec_v7.so");
					LOG("try to load libavutil_v6.so");
					System.loadLibrary("avutil_v6");
					LOG("loaded libavutil_v6.so");
					LOG("try to load libavcodec_v6.so");
					System.loadLibrary("avcodec_v6");
					LOG("loaded libavcodec_v6.so");
				} catch (UnsatisfiedLinkError e) {
					LOG("WARNING: "+e.getMessage());
				}
				LOG("try to load libpvpcsplayer.so for v2.1");
				// Required library: a failure here skips the rest of the branch and makes the
				// result false.
				System.loadLibrary("pvpcsplayer");
				LOG("loaded libpvpcsplayer.so");
				
				LOG("try to load libpvpcsplayer_adaptor7.so for v2.1");
				System.loadLibrary("pvpcsplayer_adaptor7");
				LOG("loaded libpvpcsplayer_adaptor7.so");
				
				System.loadLibrary("ui");
				LOG("loaded libui.so");
			}
			else if (Build.VERSION.SDK_INT == 8)
			{
				try {
					LOG("try to load libavutil_v7.so");
					System.loadLibrary("avutil_v7");
					LOG("loaded libavutil_v7.so");
					LOG("try to load libavcodec_v7.so");
					System.loadLibrary("avcodec_v7");
					LOG("loaded libavcodec_v7.so");
					LOG("try to load libavutil_v6.so");
					System.loadLibrary("avutil_v6");
					LOG("loaded libavutil_v6.so");
					LOG("try to load libavcodec_v6.so");
					System.loadLibrary("avcodec_v6");
					LOG("loaded libavcodec_v6.so");
				} catch (UnsatisfiedLinkError e) {
					LOG("WARNING: "+e.getMessage());
				}
				LOG("try to load libpvpcsplayer.so for v2.2");
				System.loadLibrary("pvpcsplayer");
				LOG("loaded libpvpcsplayer.so");
				
				LOG("try to load libpvpcsplayer_adaptor8.so for v2.2");
				System.loadLibrary("pvpcsplayer_adaptor8");
				LOG("loaded libpvpcsplayer_adaptor8.so");
				
				System.loadLibrary("surfaceflinger_client");
				LOG("loaded libsurfaceflinger_client.so");
			}
			else if (Build.VERSION.SDK_INT == 9 ||
					 Build.VERSION.SDK_INT == 10)
			{
				try {
					LOG("try to load libavutil_v7.so");
					System.loadLibrary("avutil_v7");
					LOG("loaded libavutil_v7.so");
					LOG("try to load libavcodec_v7.so");
					System.loadLibrary("avcodec_v7");
					LOG("loaded libavcodec_v7.so");
					LOG("try to load libavutil_v6.so");
					System.loadLibrary("avutil_v6");
					LOG("loaded libavutil_v6.so");
					LOG("try to load libavcodec_v6.so");
					System.loadLibrary("avcodec_v6");
					LOG("loaded libavcodec_v6.so");
				} catch (UnsatisfiedLinkError e) {
					LOG("WARNING: "+e.getMessage());
				}
				LOG("try to load libpvpcsplayer.so for v2.3");
				System.loadLibrary("pvpcsplayer");
				LOG("loaded libpvpcsplayer.so");
				
				LOG("try to load libpvpcsplayer_adaptor10.so for v2.3");
				System.loadLibrary("pvpcsplayer_adaptor10");
				LOG("loaded libpvpcsplayer_adaptor10.so");
				
				System.loadLibrary("surfaceflinger_client");
				LOG("loaded libsurfaceflinger_client.so");
				try {
					// These two adaptors are optional on SDK 9 and 10; a failure only logs a
					// warning.
					System.loadLibrary("pv_i_x_c_ad10");
					LOG("loaded libpv_i_x_c_ad10.so");
					System.loadLibrary("pv_i_x_t_ad10");
					LOG("loaded libpv_i_x_t_ad10.so");
				} catch (UnsatisfiedLinkError e_software) {
					LOG("WARNING: Failed to load iomx adaptors for SDK 10");
				}
			}
			else if (Build.VERSION.SDK_INT == 11 ||
					 Build.VERSION.SDK_INT == 12 ||
					 Build.VERSION.SDK_INT == 13)
			{
				try {
					LOG("try to load libavutil_v7.so");
					System.loadLibrary("avutil_v7");
					LOG("loaded libavutil_v7.so");
					LOG("try to load libavcodec_v7.so");
					System.loadLibrary("avcodec_v7");
					LOG("loaded libavcodec_v7.so");
					LOG("try to load libavutil_v6.so");
					System.loadLibrary("avutil_v6");
					LOG("loaded libavutil_v6.so");
					LOG("try to load libavcodec_v6.so");
					System.loadLibrary("avcodec_v6");
					LOG("loaded libavcodec_v6.so");
				} catch (UnsatisfiedLinkError e) {
					LOG("WARNING: "+e.getMessage());
				}
				LOG("try to load libpvpcsplayer.so for v3.x");
				System.loadLibrary("pvpcsplayer");
				LOG("loaded libpvpcsplayer.so");
				
				LOG("try to load libpvpcsplayer_adaptor12.so for v3.x");
				System.loadLibrary("pvpcsplayer_adaptor12");
				LOG("loaded libpvpcsplayer_adaptor12.so");
				
				System.loadLibrary("surfaceflinger_client");
				LOG("loaded libsurfaceflinger_client.so");
			}
			else if (Build.VERSION.SDK_INT == 14 ||
					 Build.VERSION.SDK_INT == 15)
			{
				try {
					LOG("try to load libavutil_v7.so");
					System.loadLibrary("avutil_v7");
					LOG("loaded libavutil_v7.so");
					LOG("try to load libavcodec_v7.so");
					System.loadLibrary("avcodec_v7");
					LOG("loaded libavcodec_v7.so");
					LOG("try to load libavutil_v6.so");
					System.loadLibrary("avutil_v6");
					LOG("loaded libavutil_v6.so");
					LOG("try to load libavcodec_v6.so");
					System.loadLibrary("avcodec_v6");
					LOG("loaded libavcodec_v6.so");
				} catch (UnsatisfiedLinkError e) {
					LOG("WARNING: "+e.getMessage());
				}
				
				LOG("try to load libpvpcsplayer.so for v4.0");
				System.loadLibrary("pvpcsplayer");
				LOG("loaded libpvpcsplayer.so");
				
				LOG("try to load libpvpcsplayer_adaptor15.so for v4.0");
				System.loadLibrary("pvpcsplayer_adaptor15");
				LOG("loaded libpvpcsplayer_adaptor15.so");
				
				System.loadLibrary("gui");
				LOG("loaded libgui.so");
				
				// The pvicsplayer library is optional from SDK 14 on.
				try {
					LOG("try to load libpvicsplayer.so");
					System.loadLibrary("pvicsplayer");
					LOG("loaded libpvicsplayer.so");
				} catch (UnsatisfiedLinkError e) {
					LOG("WARNING: "+e.getMessage());
				}
			}
			else if (Build.VERSION.SDK_INT > 15 &&
					 Build.VERSION.SDK_INT < 18)
			{
				// Use the same adaptor as for 4.0.x
				
				try {
					LOG("try to load libavutil_v7.so");
					System.loadLibrary("avutil_v7");
					LOG("loaded libavutil_v7.so");
					LOG("try to load libavcodec_v7.so");
					System.loadLibrary("avcodec_v7");
					LOG("loaded libavcodec_v7.so");
					LOG("try to load libavutil_v6.so");
					System.loadLibrary("avutil_v6");
					LOG("loaded libavutil_v6.so");
					LOG("try to load libavcodec_v6.so");
					System.loadLibrary("avcodec_v6");
					LOG("loaded libavcodec_v6.so");
				} catch (UnsatisfiedLinkError e) {
					LOG("WARNING: "+e.getMessage());
				}
				
				LOG("try to load libpvpcsplayer.so for v3.0");
				System.loadLibrary("pvpcsplayer");
				LOG("loaded libpvpcsplayer.so");
				
				LOG("try to load libpvpcsplayer_adaptor15.so for over v4.0");
				// SDK 16 and 17 load the same adaptor15 library as SDK 14 and 15.
				System.loadLibrary("pvpcsplayer_adaptor15");
				LOG("loaded libpvpcsplayer_adaptor15.so");
				
				System.loadLibrary("gui");
				LOG("loaded libgui.so");
				try {
					LOG("try to load libpvicsplayer.so");
					System.loadLibrary("pvicsplayer");
					LOG("loaded libpvicsplayer.so");
				} catch (UnsatisfiedLinkError e) {
					LOG("WARNING: "+e.getMessage());
				}
			}
			else if (Build.VERSION.SDK_INT >= 18)
			{
				try {
					LOG("try to load libavutil_v7.so");
					System.loadLibrary("avutil_v7");
					LOG("loaded libavutil_v7.so");
					LOG("try to load libavcodec_v7.so");
					System.loadLibrary("avcodec_v7");
					LOG("loaded libavcodec_v7.so");
					LOG("try to load libavutil_v6.so");
					System.loadLibrary("avutil_v6");
					LOG("loaded libavutil_v6.so");
					LOG("try to load libavcodec_v6.so");
					System.loadLibrary("avcodec_v6");
					LOG("loaded libavcodec_v6.so");
				} catch (UnsatisfiedLinkError e) {
					LOG("WARNING: "+e.getMessage());
				}
				
				LOG("try to load libpvpcsplayer.so for v4.3");
				System.loadLibrary("pvpcsplayer");
				LOG("loaded libpvpcsplayer.so");
				
				LOG("try to load libpvpcsplayer_adaptor18.so for over v4.3");
				// SDK 18 and later use the adaptor18 library.
				System.loadLibrary("pvpcsplayer_adaptor18");
				LOG("loaded libpvpcsplayer_adaptor18.so");
				
				System.loadLibrary("gui");
				LOG("loaded libgui.so");
				
				try {
					LOG("try to load libpvicsplayer.so");
					System.loadLibrary("pvicsplayer");
					LOG("loaded libpvicsplayer.so");
				} catch (UnsatisfiedLinkError e) {
					LOG("WARNING: "+e.getMessage());
				}
			}
			else
				throw(new AndroidException("exception: SDK VERSION NOT MATCH"));
		}catch (UnsatisfiedLinkError e) {
	        LOG("WARNING: Could not load the required native library:" + e);
	        result = false;
		}catch (AndroidException e) {
			LOG("WARNING: " + e);
			result = false;
		}
		
        return result;
	}
	
	
	/**
	 * Receives the weak self-reference that notify later gets back as playerContext, along with
	 * the settings bundle.
	 */
	private native void nativeinit(Object attr, Bundle b);
	
	private native void nativesetvideosurface();
	
	private native void nativereset();
	
	/** Called to start the play back */
	private native void nativestart();
	
	/** Called to pause or to resume the play back */
	private native void nativepauseresume(boolean pauseResumeFlag);
	
	final native void nativeseek(int seekPos);

	/** Called to get the current play position */
	private native int nativegetposition();
	
	/** Called to set screen capture should be disabled. */	
	private native void nativesetscreencapturedisabled(boolean isCaptureDisabled);
	
	private native void nativesetrate(int rate);
	
	/** Called to block the premium content. */    
    private native void nativeblockpremiumcontent();
    
    private native void nativeswitchtotrack(int trackType, int trackId);
	
	
	
	/** 
	 * Static calls from the native lib 
	 * 
	 * @param playerContext
	 * @param what
	 * @param val1
	 * @param val2
	 */
	private static void notify(Object playerContext, int what, int val1, int val2, int val3, int val4, Object obj)
	{
		LOG("notify msg=" + what + "val1=" + val1 + "val2=" + val2 + "val3=" + val3 + "val4=" + val4);
		
		// Native callbacks carry the weak reference from nativeinit; a collected player is logged
		// and the event dropped.
		PVPCSPlayer player = (PVPCSPlayer)((WeakReference) playerContext).get();
		if(player == null)
		{
			LOG("Null object");
			return;
		}
		
			
		if (player.mEventHandler != null)
		{
			// val1, val2 and obj travel as arg1, arg2 and obj; val3 and val4 are used only for the
			// SAR follow-up.
			Message m = player.mEventHandler.obtainMessage(what, val1, val2, obj);
			
			// Read before sending because the handler owns the message once it is queued and may
			// recycle it after dispatch.
			boolean sendSarSize = (m.what == VIDEO_SIZE_EVENT);
			player.mEventHandler.sendMessage(m);

			// These messages contain additional data as part of them
			if (sendSarSize)
			{
				// Queued right after the size event, so EventHandler stores width and height
				// before it fires the size listener with the SAR values.
				m = player.mEventHandler.obtainMessage(SAR_VIDEO_SIZE_EVENT, val3, val4);
				player.mEventHandler.sendMessage(m);
			}
		}
	}
	
	/**
	 * Reads a Parcel laid out as a track count followed, per track, by type, id, selected flag,
	 * encoding (0 for UTF8, 1 for UTF-16), a skipped length int and a byte array with the
	 * language. For example, count 1 then 2, 5, 1, 0, n and the bytes of a language name give one
	 * selected track with type 2, id 5 and that name. An empty parcel or an unknown encoding
	 * throws IllegalArgumentException, which EventHandler catches. A count of 0 or less leaves
	 * mTrackInfo as it was.
	 */
	final void processTrackInfo(byte[] bytes)
	{
		LOG("Processing track info");
		Parcel p = Parcel.obtain();
		p.unmarshall(bytes, 0, bytes.length);
		p.setDataPosition(0);
		// Check if there is data left
		if(p.dataAvail() == 0)
		{
			throw new IllegalArgumentException("No data in parcel");
		}
		int numTracks = p.readInt();
		if(numTracks > 0)
		{
			LOG("Received " + numTracks + " tracks");
			TrackInfo[] tracks = new TrackInfo[numTracks];
			for(int i=0;i < numTracks; i++)
			{
				TrackInfo track = new TrackInfo();
				track.mTrackType = p.readInt();
				track.mTrackId = p.readInt();
				track.mSelected = p.readInt() != 0;
				int encodingType = p.readInt();
				String encoding = null;
				if(encodingType == 0)
				{
					encoding = "UTF8";
				}
				else if(encodingType == 1)
				{
					encoding = "UTF-16";
				}
				else
				{
					throw new IllegalArgumentException("Illegal string encoding");
				}
				// Skip the language string length
				p.readInt();
				byte[] str = p.createByteArray();
				ByteArrayInputStream bin = null;
				try
				{
					bin = new ByteArrayInputStream(str);
					InputStreamReader rdr = new InputStreamReader(bin, encoding);
					BufferedReader br = new BufferedReader(rdr);
					StringBuffer sb = new StringBuffer();
					int ch;
					while((ch = br.read()) > -1)
					{
						sb.append((char)ch);
					}
					br.close();
					// Store as a regular string instead of modified utf
					track.mLanguage = sb.toString();
				}
				catch(Exception e)
				{
					LOG("Error reading language string");
					// A language that cannot be decoded abandons the whole list, and mTrackInfo
					// keeps its previous value.
					return;
				}
				tracks[i] = track;
			}
			// The list is published only after every track has been parsed.
			mTrackInfo = tracks;
			for(int i=0;i < mTrackInfo.length; i++)
			{
				LOG("Track Info: Type:" + mTrackInfo[i].mTrackType + ", Id:" + mTrackInfo[i].mTrackId + ", Selected:" +
						mTrackInfo[i].mSelected + ", lang:" + mTrackInfo[i].mLanguage);
			}
		}
	}
	
	
	
	/**
	 * Static, so it changes the activity that all players check in start and
	 * CheckScreenCaptureCapability.
	 */
	public static void setPlayerActivity(Activity activity)
	{
		mActivity = activity;
	}
	
	/**
	 * Sets the surface type of the holder for this device and returns it.
	 */
	public static int setSurfaceType(SurfaceHolder surfaceHolder)
	{
		int rc = 0;
		String manufacturer = Build.MANUFACTURER;
		// One manufacturer on SDK 8, matched by name ignoring case, gets a normal surface; every
		// other device gets push buffers.
		if ((manufacturer.compareToIgnoreCase("Samsung")==0) && (Build.VERSION.SDK_INT == 8)) 
		{
			LOG("use normal buffer for Samsung 2.2");
			rc = SurfaceHolder.SURFACE_TYPE_NORMAL;
			surfaceHolder.setType(rc);
		}
		else
		{
			LOG("use push buffer");
			rc = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
			surfaceHolder.setType(rc);
		}
		return rc;
		
	}
	
	/**
	 * Sets the surface type of the view's holder for this device and returns it.
	 */
	public static int setSurfaceType(SurfaceView surfaceView)
	{
		int rc = 0;
		SurfaceHolder surfaceHolder = null;
		
		if (surfaceView != null) 
		{
			surfaceHolder = surfaceView.getHolder();
		}
		
		String manufacturer = Build.MANUFACTURER;
		if ((manufacturer.compareToIgnoreCase("Samsung")==0) && (Build.VERSION.SDK_INT == 8)) 
		{
			LOG("use normal buffer for Samsung 2.2");
			rc = SurfaceHolder.SURFACE_TYPE_NORMAL;
			surfaceHolder.setType(rc);
		}
		else
		{
			LOG("use push buffer");
			rc = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
			surfaceHolder.setType(rc);
		}
		return rc;
		
	}
	
	/**
	 * Convenience method for the Handler to use. This only sends an empty message.
	 * 
	 * @param msg The integer message
	 */
	public void SendMessage(int msg)
	{
		// Posts a message with only what set, so arg1, arg2 and obj are 0 or null in the handler.
		LOG("SendMessage: msg="+msg);

		mEventHandler.sendEmptyMessage(msg);
	}
	
	public void SendMessage(int msg, int arg1, int arg2, Object obj)
	{
		Message m = mEventHandler.obtainMessage(msg, arg1, arg2, obj);
		mEventHandler.sendMessage(m);
	}
	
	
	public synchronized int getAudioSessionId(){
		return mAudioSessionId;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.getCurrentPosition
	 */
	public synchronized int getCurrentPosition()
	{
		// Reports 0 until the player has been started, and -1 if the native call throws.
		try{
			if(mState != State.STATE_IDLE &&
			   mState != State.STATE_PREPARING &&
			   mState != State.STATE_PREPARED)
			{
				return nativegetposition();
			}
			else
			{
				return 0;
			}			   
		}
		catch(Exception e){
			e.printStackTrace();
			LOG("Error getting current position");
			return -1;
		}
		
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.getDuration
	 */
	public synchronized int getDuration()
	{
		// 0 until DURATION_EVENT arrives, and 0 again after reset().
		return mDuration;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.getTrackInformation
	 */
	public TrackInfo[] getTrackInformation()
	{
		return mTrackInfo;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.getVideoHeight
	 */
	public synchronized int getVideoHeight()
	{
		return mClipHeight;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.getVideoSarHeight
	 */
	public synchronized int getVideoSarHeight()
	{
		return mClipSarHeight;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.getVideoSarWidth
	 */
	public synchronized int getVideoSarWidth()
	{
		return mClipSarWidth;
	}
	
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.getVideoWidth
	 */
	public synchronized int getVideoWidth()
	{
		return mClipWidth;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.isLooping
	 */
	public synchronized boolean isLooping() {
		return mLoopMode;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.isPlaying
	 */
	public synchronized boolean isPlaying()
	{
		// A seek made while playing still counts as playing, but a seek made while paused does
		// not.
		return (mState == State.STATE_STARTED || mState == State.STATE_SEEKING); 
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.pause
	 */
	public synchronized void pause()
	{
		
		LOG("pause "+mState);

		// Only a started player can pause; SEEKING and PAUSED also throw.
		if(mState != State.STATE_STARTED) 
			throw new IllegalStateException("state ="+mState);
		
		try{
			// Unregister the HDMI and Wi-Fi P2P receivers
			if (mContext != null)
			{
				LOG("Unregistering HDMI and WiFi P2P Receievers in pause()");
				// While paused, mirroring receivers are off and the native layer is told that both
				// HDMI and MIRACAST are disconnected.
				if (mHDMIReceieverRegistered)
					mContext.unregisterReceiver(mHDMIReceiver);
				mHDMIReceieverRegistered = false;
				nativeupdatemirroringconnectionstatus(HDMI, false);
				if (mWifiP2PReceieverRegistered)
					mContext.unregisterReceiver(mWifiP2PReceiver);
				mWifiP2PReceieverRegistered = false;
				nativeupdatemirroringconnectionstatus(MIRACAST, false);
			}
			nativepauseresume(true);
			mState = State.STATE_PAUSED;
		}
		catch(Exception e){
			e.printStackTrace();
			LOG("Error pausing player");
			// Any failure, including from the receivers or the native call, is rethrown as
			// IllegalStateException.
			throw new IllegalStateException("state ="+mState);
		}	
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.prepareAsync
	 */
	public synchronized void prepareAsync() {
	
		LOG("prepareAsync "+mState);

		// Calls made in any state other than IDLE are silently ignored.
		if(mState == State.STATE_IDLE)
		{
			mState = State.STATE_PREPARING;
			// A URL in the bundle wins over mURL; otherwise mURL is copied into the bundle, which
			// is how retry() finds it after reset() clears mURL.
			String sUrl = mBundle.getString("PlayerSettingKey.URI_String");
			if(sUrl != null)
			{
				mURL = sUrl; 
			}
			else if(mURL == null)
			{
				throw new IllegalArgumentException("URL is not set");
			}
			else{
				mBundle.putString("PlayerSettingKey.URI_String", mURL);
			}
			// Defaults are written only for keys that are missing or set to -1.
			if(mBundle.getInt("PlayerSettingKey.Bitrate_Int", -1) == -1)
			{
				mBundle.putInt("PlayerSettingKey.Bitrate_Int", mBitrate);
			}
			if(mBundle.getInt("PlayerSettingKey.PeakBitrate_Int",-1) == -1)
			{
				mBundle.putInt("PlayerSettingKey.PeakBitrate_Int", mPeakBitrate);
			}
			if(mBundle.getInt("PlayerSettingKey.IsPDL_Int", -1) == -1)
			{
				//if IsPDL_Int is not set, set the default value
				mBundle.putInt("PlayerSettingKey.IsPDL_Int", 0);
			}
			LOG(mBundle.toString());
			// The surface is set before nativeinit; the move to PREPARED happens later in
			// EventHandler on INIT_COMPLETED_EVENT.
			nativesetvideosurface();
			nativeinit(mApp, mBundle);
		}
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.reset
	 */
	public synchronized void reset()
	{
		// Clears per-session state but keeps mBundle, the listeners, loop mode, bitrates and
		// mResetCounter, which retry() and looping depend on.
		LOG("reset "+mState);
		mState = State.STATE_IDLE;
		mDuration = 0;
		mPosition = 0;
		mClipHeight = 0;
		mClipWidth = 0;
		mClipSarHeight = 0;
		mClipSarWidth = 0;
		mSeekTarget  = -1;
		mURL = null;
		mAudioProgress = -1;
		mVideoProgress = -1;
		mSeekTarget = -1;
		mAudioUpdate = 0;
		mVideoUpdate = 0;
		mRetryPrepare = false;
		mSeekDisabled = false;
		mOnPrepareSent = false;
		// Pending deferred seeks and watchdog ticks would otherwise act on the next session.
		mEventHandler.removeMessages(DO_SEEK);
		mEventHandler.removeMessages(CHECK_LIVE);
		nativereset();
		
		if (mContext != null)
		{
			if (mHDMIReceieverRegistered)
			{
				LOG("Unregistering HDMI Receiever in reset()");
				mContext.unregisterReceiver(mHDMIReceiver);
				mHDMIReceieverRegistered = false;
				nativeupdatemirroringconnectionstatus(HDMI, false);
			}
			if (mWifiP2PReceieverRegistered)
			{
				LOG("Unregistering WifiP2P Receiever in reset()");
				mContext.unregisterReceiver(mWifiP2PReceiver);
				mWifiP2PReceieverRegistered = false;
				nativeupdatemirroringconnectionstatus(MIRACAST, false);
			}
		}
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.seekto
	 */
	public synchronized void seekto(int seekPos)
	{
		LOG("seekto "+mState);
		// Negative positions are not stopped by the disabled flag and go on to the range check.
		if(mSeekDisabled && seekPos >= 0){
			throw new UnsupportedOperationException("seek is disabled");
		}
		else if( (seekPos < 0 && mDuration != 0 ) || seekPos > mDuration){
			// With a duration of 60000, positions from 0 to 60000 pass; while the duration is 0,
			// only positions of 0 or less pass.
			throw new IllegalArgumentException("SeekPos("+ seekPos +") is not in the range of [0, "+mDuration+"]");
		}
		
		if(mState == State.STATE_PAUSED || mState == State.STATE_STARTED)
		{
			// The seek is deferred 200 ms and replaces any earlier pending one; start() issues it
			// at once if playback resumes first.
			mSeekTarget = seekPos; 
			mEventHandler.removeMessages(DO_SEEK);
			Message m = mEventHandler.obtainMessage(DO_SEEK, seekPos, 0);
			mEventHandler.sendMessageDelayed(m, 200);
		}
		else{
			throw new IllegalStateException("state ="+mState);
		}
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setDataSource
	 */
	public synchronized void setDataSource(Uri uri)
	{
		// Local files (no scheme or file) use only the path; any other URI is passed as its full
		// string.
		String scheme = uri.getScheme();
		String source;
		if(scheme == null || scheme.equals("file"))
		{
			source = uri.getPath();
		}
		else
		{
			source = uri.toString();
		}
		setDataSource(source);
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setDataSource
	 */
	public synchronized void setDataSource(Bundle param) {
		
		// Validates everything before storing: the URL must exist and be at most 1000 characters,
		// and every value must be a String, Integer or Boolean.
		String sUrl = param.getString("PlayerSettingKey.URI_String");
		if(sUrl == null) {
			throw new IllegalArgumentException("URI_String is not set in bundle.");
		}
		else if(sUrl.length() > 1000){
			throw new IllegalArgumentException("URI_String is too long to handle.");
		}
		
		Set<String> keys = param.keySet();	
		for(String key : keys) {
			Object obj = param.get(key);			
			if(String.class.isInstance(obj)){
				LOG(key + ":" + (String)obj);
			}
			else if(Integer.class.isInstance(obj)){
				LOG(key + ":" + (Integer)obj);
			}
			else if(Boolean.class.isInstance(obj)){
				LOG(key + ":" + (Boolean)obj);
			}
			else{
				throw new IllegalArgumentException("The input bundle should contain only String/String, String/Int or String/Boolean pairs");
			}
		}		
		// The bundle itself is kept, not copied, and later calls add keys to it.
		mBundle = param;
		// A missing freeze threshold keeps the current value, while the other settings fall back
		// to fixed defaults (5 retries, true for the flags).
		mfreezeThreshold = mBundle.getInt("PlayerSettingKey.FreezeThreshold_Int", mfreezeThreshold);
		mNumAutoRetry = mBundle.getInt("PlayerSettingKey.NumAutoRetry_Int", 5);
		mAutoRetryWhenAudioFroze = mBundle.getBoolean("PlayerSettingKey.AutoRetryWhenAudioFroze_Boolean", true);
		mAutoRetryWhenVideoFroze = mBundle.getBoolean("PlayerSettingKey.AutoRetryWhenVideoFroze_Boolean", true);
		mAutoLimitBitrateWhenStartFailed = mBundle.getBoolean("PlayerSettingKey.AudiLimitBitrateWhenStartFailed_Boolean", true);
		mAutoRetryWhenFail_Boolean = mBundle.getBoolean("PlayerSettingKey.AutoRetryWhenFail_Boolean", true);
	}
	
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setDataSource
	 */
	public synchronized void setDataSource(String url){
		if(url == null) {
			throw new IllegalArgumentException("URI_String is not set in bundle.");
		}
		else if(url.length() > 1000){
			throw new IllegalArgumentException("URI_String is too long to handle.");
		}
		// Only mURL is set; prepareAsync still prefers a URL already present in mBundle.
		mURL = url;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setDisplay
	 */
	public synchronized void setDisplay(SurfaceHolder sh) {
		
		if (sh != null) {
			// The surface is stored before nativesetvideosurface is called; a null holder clears
			// it.
			mNativeSurface = sh.getSurface();
		} else {
			mNativeSurface = null;
		}
		
		nativesetvideosurface();
	}
	
	public synchronized void setDisplay(SurfaceView sv) {
		
		// Static; start() compares its context with the activity to decide whether to block
		// premium content.
		mSurfaceView = sv;
		SurfaceHolder sh = null;
		
		if (mSurfaceView != null) 
		{
			sh = mSurfaceView.getHolder();
		}
		
		if (sh != null) {
			mNativeSurface = sh.getSurface();
		} else {
			mNativeSurface = null;
		}
		
		nativesetvideosurface();
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setLooping
	 */
	public synchronized void setLooping(boolean bLoop) {
		mLoopMode = bLoop;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setOnBufferingUpdateListener
	 */
	public synchronized void setOnBufferingUpdateListener(
			OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setOnCompletionListener
	 */
	public synchronized void setOnCompletionListener(
			OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setOnErrorListener
	 */
	public synchronized void setOnErrorListener(
			OnErrorListener listener) {
		mOnErrorListener = listener;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setOnInfoListener
	 */
	public synchronized void setOnInfoListener(
			OnInfoListener listener) {		
		mOnInfoListener = listener;
	} 
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setOnPreparedListener
	 */
	public synchronized void setOnPreparedListener(
			OnPreparedListener listener) {
		mOnPreparedListener = listener;	
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setOnSeekCompleteListener
	 */
	public synchronized void setOnSeekCompleteListener(
			OnSeekCompleteListener thelistener) {
		mOnSeekCompleteListener = thelistener;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setOnTextMediaDataListener
	 */
	public synchronized void setOnTextMediaDataListener(OnTextMediaDataListener listener)
	{
		mOnTextMediaDataListener = listener;
	}
	
	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.setOnVideoSizeChangedListener
	 */
	public synchronized void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener listener)
	{
		mOnVideoSizeChangedListener = listener;
	}

	/**
	 * Set the playback rate to a percentage of normal.  The rate can only
	 * be set once the player is prepared; otherwise a SETRATE_DENIED
	 * message is sent.
	 * 100000 = 100% = 1 = 'normal'
	 * @param aMilliPercent new playback rate in thousands of a percent
	 * 
	 */
	@Override
	public synchronized void setRate( final int aMilliPercent )
	{
		LOG("setRate( " + aMilliPercent + ") State = "+mState);

		// The rate may only be set for a readyable data source.  Fail for
		// all other states.
		if(mState == State.STATE_PREPARED ||
		   mState == State.STATE_STARTED ||
		   mState == State.STATE_PAUSED )
		{
			// The native call comes first, so the stored rate changes only if the call does not
			// throw.
			nativesetrate( aMilliPercent );
			mPlaybackRateInMilliPercent = aMilliPercent;
		}
		else
		{
			// The denial goes through the handler, which also resets the rate to normal.
			SendMessage( SETRATE_DENIED, aMilliPercent, 0, null );
		}

	}

	/**
	 * @see com.pv.pvpcsplayer.PlayerInterface.start
	 */
	public synchronized void start()
	{
		
		LOG("start "+mState);
		try {
			// Premium content is blocked when the context or activity is missing, or when the
			// surface view belongs to a different activity.
			if ((mContext == null) || 
				(mActivity == null) || 
				((mSurfaceView != null) && (mActivity != mSurfaceView.getContext())))
			{
				LOG("Context or activity are null, blocking premium content");
				nativeblockpremiumcontent();
			}
			if (mContext != null) 
			{
				LOG("Registering HDMI and WifiP2P receivers in start()");
				// Unregistered again in pause() and reset(); the flags record the registration for
				// them.
				mContext.registerReceiver(mHDMIReceiver, new IntentFilter(HDMI_INTENT));
				mHDMIReceieverRegistered = true;
				mContext.registerReceiver(mWifiP2PReceiver, new IntentFilter(WifiP2PConnectionStateChangeAction));
				mWifiP2PReceieverRegistered = true;
			}
						
			CheckScreenCaptureCapability();
			
			// The first start also launches the CHECK_LIVE watchdog with an immediate tick.
			if(mState == State.STATE_PREPARED)
			{
		    	nativestart();
		    	mState = State.STATE_STARTED;
		    	SendMessage(CHECK_LIVE);
			}
			else if(mState == State.STATE_PAUSED ||
					mState == State.STATE_SEEKING_PAUSED)
			{
				// A seekto still waiting on its 200 ms delay is cancelled and sent straight to the
				// native layer before playback resumes.
				if(mSeekTarget != -1 && mState==State.STATE_PAUSED)  
				{				
		    			mEventHandler.removeMessages(DO_SEEK);
		    			LOG("Issue pending seek command");
					int seekTarget = mSeekTarget;
					mSeekTarget = -1;
					mState = State.STATE_SEEKING_PAUSED;
					nativeseek(seekTarget);
				}
				nativepauseresume(false);
				mState = State.STATE_STARTED;
			}
			else
			{
				throw new IllegalStateException("state ="+mState);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mState == State.STATE_PREPARED)
				LOG("Error starting player");
			else
				LOG("Error resuming player");
			throw new IllegalStateException("state ="+mState);
		}
		LOG("Playback started successfully");
    }

	
	@Override
    public void switchToTrack(int trackId)
    {
		// Tracks can be switched only in PREPARED, PAUSED or STARTED, which excludes seeking
		// states.
		if(mState != State.STATE_PREPARED &&
		   mState != State.STATE_PAUSED &&
		   mState != State.STATE_STARTED)
		{
			throw new IllegalStateException("Can't switch track at this point");
		}
		if(mTrackInfo==null)
		{
			throw new IllegalArgumentException("Not available tracks to switch to");
		}
		int index = 0;
		// Linear search by id; the native call also needs the type of the track that matched.
		for(;index < mTrackInfo.length;index++)
		{
			if(mTrackInfo[index].mTrackId == trackId)
			{
				break;
			}
		}
		if(index==mTrackInfo.length)
		{
			throw new IllegalArgumentException("Invalid track id");
		}
		nativeswitchtotrack(mTrackInfo[index].mTrackType, trackId);
    }
}
