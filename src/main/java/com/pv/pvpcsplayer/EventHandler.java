/*
 * Turns player events into state changes, listener callbacks and automatic recovery, on the looper
 * thread the player picked. Events reach it in two ways: PVPCSPlayer.notify posts the native
 * layer's events here, and the player posts some of its own, such as the CHECK_LIVE watchdog tick,
 * DO_SEEK and PLAYBACK_ERROR. Most cases read and write the player's package-private fields
 * directly, so this class and PVPCSPlayer share one set of state. Failure cases go through
 * retry(), which resets and re-prepares the player up to mNumAutoRetry times before the error
 * listener is called. INIT_COMPLETED then uses mRetryPrepare and mOnPrepareSent to choose between
 * calling onPrepared and restarting playback on its own.
 */
package com.pv.pvpcsplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class EventHandler extends Handler {
	
    /**
     * Passed as the source argument of every listener callback; PVPCSPlayer builds this handler
     * with itself for both arguments.
     */
    private PVPCSPlayer mMediaPlayer;
    final PVPCSPlayer player;
    
    public EventHandler(PVPCSPlayer pvpcsplayer, PVPCSPlayer mp, Looper looper) {
        // Every message is handled on the thread of this looper, which is the creating thread's
        // looper or else the main looper.
        super(looper);
        player = pvpcsplayer;
        mMediaPlayer = mp;
        PVPCSPlayer.LOG("EventHandler ctor");
    }
    
    /**
     * Resets and prepares the player again after a failure.
     * Returns true if a new attempt was started.
     */
    private boolean retry()
    {
    	// Retries happen only when auto-retry is enabled and no duration has been reported; a
    	// DURATION_EVENT with a non-zero value turns retrying off for that session.
    	if(player.mAutoRetryWhenFail_Boolean && player.mDuration==0)
    	{
    		try {
    			// Remembers the pause so that INIT_COMPLETED can pause again right after it
    			// restarts playback.
    			if(player.mState == State.STATE_PAUSED)
    			{
    				player.mErrInPause = true;
    			}
    			// reset() clears mOnPrepareSent, so the value is saved and put back;
    			// INIT_COMPLETED reads it to decide whether onPrepared is still owed or playback
    			// should restart.
    			boolean aOnPrepareSentOldValue = player.mOnPrepareSent;
    			
    			player.reset();
    			
    			player.mOnPrepareSent = aOnPrepareSentOldValue;
        		// The counter survives reset() and goes back to 0 on VIDEO_PROGRESS_EVENT; with
        		// mNumAutoRetry 5, failures 1 to 5 re-prepare and the sixth gives up.
        		player.mResetCounter++;
        		
				if(player.mResetCounter > player.mNumAutoRetry){
					// Failure messages still queued from the abandoned attempt are dropped before
					// the caller reports the final error.
					player.mEventHandler.removeMessages(13); // VIDEO_PROFILE_TOO_HIGH_EVENT
					player.mEventHandler.removeMessages(17); // SEEK_FAILED_EVENT
					player.mEventHandler.removeMessages(21); // PLAYBACK_ERROR
					player.mResetCounter = 0;
					PVPCSPlayer.LOG("Reset "+player.mNumAutoRetry+" times, gave up");
				}
				else
				{
					// prepareAsync only fills these keys when they are missing, so they must be
					// overwritten here to carry the current bitrate and any lowered peak into the
					// next nativeinit.
					player.mBundle.putInt("PlayerSettingKey.Bitrate_Int", player.mBitrate);
        			player.mBundle.putInt("PlayerSettingKey.PeakBitrate_Int", player.mPeakBitrate);
					/* Start prepare */							
            		player.mRetryPrepare = true; 
					// reset() cleared mURL, but the first prepareAsync copied the URL into
					// mBundle, where this call finds it again.
					player.prepareAsync();
					return true;
				}
			} catch (IllegalStateException e) {
				// Falls through to return false, so the caller reports the error instead.
				e.printStackTrace();
			}
        }
    	
    	return false;		
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Each case number equals the matching event constant in PVPCSPlayer; the trailing
        // comments give the names.
        switch(msg.what) {
		case 20: // DATAREADY_EVENT
		{
			// Clearing the underflow flag lets the CHECK_LIVE watchdog count stalled ticks again.
			player.mUnderflow = false;
			break;
		}
		case 2: // TRACKINFO_EVENT
		{
			if(msg.arg1 == 0)
			{
				// audio component is absent. so no audio frozen error notification
				player.mAutoRetryWhenAudioFroze = false;
			}
			if(msg.arg2 == 0)
			{
				// video component is absent. so no video frozen error notification
				player.mAutoRetryWhenVideoFroze = false;
			}
			break;
		}
		case 4: // INIT_COMPLETED_EVENT
		{
			// A completion that arrives in any other state, for example after reset() to IDLE, is
			// ignored.
			if(player.mState == State.STATE_PREPARING){
				player.mState = State.STATE_PREPARED;				
				
				/* Skip start or not. If failed earlier, then start */				
			    if(player.mRetryPrepare)
			    {				
					player.mRetryPrepare = false;
					// The first preparation failed before onPrepared was sent, so the app is told
					// now instead of playback starting.
					if (!player.mOnPrepareSent)
					{	
						player.mOnPrepareSent = true;
						player.mOnPreparedListener.onPrepared(mMediaPlayer, player.mSwRendererNeeded);
					}
					else
					{
						try {
							// The app was already prepared, so playback resumes by itself after
							// the retry.
							player.start();
							
							if(player.mErrInPause){									
								player.pause();
								player.mErrInPause = false;
							}
						}
						catch (IllegalStateException e) {
							e.printStackTrace();
							// A failed restart is posted as PLAYBACK_ERROR, which goes back
							// through retry() and counts against the retry limit.
							player.SendMessage(21); // PLAYBACK_ERROR
						}
					}
				}
				else{
					// Normal first preparation; without a listener, mOnPrepareSent stays false.
					if(player.mOnPreparedListener != null){
						player.mOnPrepareSent = true;
						player.mOnPreparedListener.onPrepared(mMediaPlayer, player.mSwRendererNeeded);
					}
				}
			}
			break;			
		}
		case 21: // PLAYBACK_ERROR
		{
		    // Errors are dropped once the player is IDLE, because reset() has already torn down
		    // the session.
		    if(player.mState != State.STATE_IDLE)
		    {			    	
		    	// Error code 5 is reported, with arg1 from the event as the extra, only when
		    	// retry() did not start a new attempt.
		    	if(!retry())
		    	{
		    		if(player.mOnErrorListener != null)
		    			player.mOnErrorListener.onError(mMediaPlayer, 5, msg.arg1);
		    	}
		    }
		    break;
		}
		case 8: // PROGRESS_EVENT
			PVPCSPlayer.LOG("PROGRESS_EVENT "+msg.arg1);
			// Stored only; getCurrentPosition asks the native layer instead of reading this field.
			player.mPosition = msg.arg1;
			break;
		case 9: // VIDEO_SIZE_EVENT
			PVPCSPlayer.LOG("VideoSize: width=" + msg.arg1 + ", height=" + msg.arg2);
			// Width and height are stored here; the size listener fires on the SAR event that
			// notify posts right after this one.
			player.mClipWidth = msg.arg1;
			player.mClipHeight = msg.arg2;
			break;
		case 34: // SAR_VIDEO_SIZE_EVENT
			PVPCSPlayer.LOG("VideoSize: mClipSarWidth=" + msg.arg1 + ", mClipSarHeight=" + msg.arg2);
			player.mClipSarWidth = msg.arg1;
			player.mClipSarHeight = msg.arg2;
			// The listener gets the width and height stored by the VIDEO_SIZE_EVENT handled just
			// before, together with the new SAR values.
			if(player.mOnVideoSizeChangedListener != null)
				player.mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, player.mClipWidth, player.mClipHeight, player.mClipSarWidth, player.mClipSarHeight);
			break;
		case 10: // PLAYBACK_COMPLETE_EVENT
			PVPCSPlayer.LOG("PLAYBACK_COMPLETE_EVENT, mLoopMode=" + player.mLoopMode +" mSeekDisabled=" + player.mSeekDisabled);
			// Looping re-prepares the same source; mRetryPrepare and mOnPrepareSent make
			// INIT_COMPLETED call start() instead of sending onPrepared again.
			if(player.mLoopMode) {
				if(player.mOnInfoListener != null)
					player.mOnInfoListener.onInfo(mMediaPlayer, 7, 0);
				player.reset();
				player.mRetryPrepare = true;
				player.mOnPrepareSent = true;
				player.prepareAsync();
			}
			else if(player.mOnCompletionListener != null){
				// Pausing first leaves the player in PAUSED, from which the app can call start or
				// seekto.
				player.pause();
				player.mOnCompletionListener.onCompletion(mMediaPlayer);
			}
			else {
				// With neither looping nor a completion listener, the session ends back in IDLE.
				player.reset();
			}
			break;
		case 11: // AUDIO_PROGRESS_EVENT
		{
			// A zero count tells the CHECK_LIVE watchdog that audio is still advancing.
			player.mAudioUpdate = 0;
			player.mAudioProgress = msg.arg1;
			break;
		}
		case 12: // VIDEO_PROGRESS_EVENT
		{
			player.mVideoUpdate = 0;
			player.mVideoProgress = msg.arg1;
			// Video progress shows that a (re)start worked, so the full retry budget is restored.
			player.mResetCounter = 0;
			break;
		}
		case 13: // VIDEO_PROFILE_TOO_HIGH_EVENT
			if(player.mAutoLimitBitrateWhenStartFailed){
				// Caps the next attempt just below the failing bitrate: a bitrate of 1200000 gives
				// a peak of 1199999, reported as 1199 with info code 3.
				player.mPeakBitrate = player.mBitrate-1;
				if(player.mOnInfoListener != null){
					player.mOnInfoListener.onInfo(mMediaPlayer, 3, player.mPeakBitrate/1000);
				}
			}
			// falls through to report the failure like INIT_FAILED_EVENT
		case 5: // INIT_FAILED_EVENT
			// Reached directly for INIT_FAILED and by fall-through from VIDEO_PROFILE_TOO_HIGH;
			// retry() writes the lowered peak into the bundle before re-preparing.
			if(player.mState != State.STATE_IDLE)
		    {
			    // Error code 3 is reported only when no retry was started.
			    if(!retry() && player.mOnErrorListener != null) {
			    	player.mOnErrorListener.onError(mMediaPlayer, 3, msg.arg1);
			    }
			}
			break;
		case 17: // SEEK_FAILED_EVENT
			if(player.mState != State.STATE_IDLE)
		    {

			    // Seek failures follow the same retry path but report error code 4.
			    if(!retry() && player.mOnErrorListener != null) {
			    					player.mOnErrorListener.onError(mMediaPlayer, 4, msg.arg1);
			    }
			}
			break;
		case 15: // BITSTREAM_SWITCHED_EVENT
			PVPCSPlayer.LOG("bss to bitrate "+msg.arg1);
			// Info code 2 reports the new bitrate in thousands, so 800000 becomes 800.
			player.mBitrate = msg.arg1;
			if(player.mOnInfoListener != null){
				player.mOnInfoListener.onInfo(mMediaPlayer, 2, player.mBitrate/1000);
			}
			// Setting both to -1 marks no progress yet at the new bitrate, so a video freeze from
			// here is treated as a profile that is too high.
			player.mVideoProgress = -1;
			player.mAudioProgress = -1;
			break;
		case 64: // CHECK_LIVE
			// Stalls are counted only while playing at the normal 100000 rate and not
			// underflowing; other states skip counting but still reschedule.
			if((player.mState == State.STATE_STARTED) 
					&& !player.mUnderflow
					&& (player.mPlaybackRateInMilliPercent == 100000)) {
				player.mAudioUpdate++;
				// Each tick is about 1000 ms; with a threshold of 15, the 16th tick without an
				// audio progress event posts PLAYBACK_ERROR, and it keeps posting until progress
				// or reset() clears the count.
				if((player.mAudioUpdate > player.mfreezeThreshold) && player.mAutoRetryWhenAudioFroze) {
					player.SendMessage(21); // PLAYBACK_ERROR
				}
				
				player.mVideoUpdate++;
				// A video stall becomes VIDEO_PROFILE_TOO_HIGH when video never advanced since
				// start or the last bitrate switch, and a plain PLAYBACK_ERROR otherwise.
				if((player.mVideoUpdate > player.mfreezeThreshold) && player.mAutoRetryWhenVideoFroze) {
					if(player.mVideoProgress==-1) // mVideoProgress is not updated since play()
					{
						player.SendMessage(13); // VIDEO_PROFILE_TOO_HIGH_EVENT
					}
					else
					{
                        // Video freeze should be retried
						player.SendMessage(21); // PLAYBACK_ERROR
					}
				}
			}
			if(player.mState != State.STATE_IDLE) {
				// Removing before posting keeps one pending tick at most; the loop ends once the
				// state is IDLE, and reset() also removes pending ticks.
				player.mEventHandler.removeMessages(64);
				player.mEventHandler.sendMessageDelayed(player.mEventHandler.obtainMessage(64),1000);
			}
			break;
			case 16: // SEEK_COMPLETED_EVENT
				PVPCSPlayer.LOG("SEEK_COMPLETED_EVENT");
				// A seek made while playing goes back to STARTED.
				if(player.mState == State.STATE_SEEKING)
				{
					player.mState = State.STATE_STARTED;
					PVPCSPlayer.LOG("Playback started successfully");
				}
				else if(player.mState == State.STATE_SEEKING_PAUSED)
				{
					// Check if this is post completion of internal seek
					if(msg.arg1 == -1)
					{
						player.mState = State.STATE_STARTED;
						PVPCSPlayer.LOG("Playback started successfully");
					}
					else
					{
						// The seek was made while paused, so the player stays paused.
						player.mState = State.STATE_PAUSED;
					}
				}
				// The listener is called whatever the state turned out to be.
				if(player.mOnSeekCompleteListener != null){
					player.mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
				}
			break;
			case 22: // SW_RENDERER_NEEDED
			{
				// Stays set for the session and is passed to onPrepared as its second argument.
				player.mSwRendererNeeded = true;
				break;
			}
			case 23: // OVERFLOW_EVENT
			{
				if(player.mOnInfoListener != null) {
					player.mOnInfoListener.onInfo(mMediaPlayer, 4, 0);
				}
				break;
			}
			case 24: // POORLY_INTERLEAVED_CONTENT_EVENT
			{
				PVPCSPlayer.LOG("Content Poorly Interleaved");
				if(player.mOnInfoListener != null) {
					player.mOnInfoListener.onInfo(mMediaPlayer, 5, 0);
				}
				break;
			}
			case 19: // UNDERFLOW_EVENT
			{
				// Pauses freeze counting in CHECK_LIVE until DATAREADY_EVENT.
				player.mUnderflow = true;
				break;
			}
			case 25: // SEEK_DISABLED
			{
				PVPCSPlayer.LOG("JAVA SEEK DISABLED");
				// From now on seekto rejects non-negative positions; reset() clears the flag.
				player.mSeekDisabled = true;
				if(player.mOnInfoListener != null)
					player.mOnInfoListener.onInfo(mMediaPlayer, 6, 0);
			break;
			}
			case 26: // TEXT_MEDIA_DATA
			{
				// Only byte[] payloads are parsed; other payloads are ignored, and parse failures
				// are logged and dropped.
				if(msg.obj != null)
				{
					if(msg.obj instanceof byte[])
					{
						PVPCSPlayer.LOG("Received text media");
						try
						{
							PVPCSTextMediaData textData = new PVPCSTextMediaData((byte[])msg.obj);
							PVPCSPlayer.LOG("TextMediaData: mStartTime:" + textData.getStartTime()
									+ " mEndTime:" + textData.getEndTime()
									+ " mTextMediaType: " + textData.getTextMediaType());
							if(player.mOnTextMediaDataListener != null)
							{
							player.mOnTextMediaDataListener.onTextMediaData(mMediaPlayer, textData);					
						}
					}
					catch (IllegalArgumentException e)
					{
						PVPCSPlayer.LOG( "Error parsing text media" );
					}
				}
				}
				break;
			}
			case 27: // SETRATE_OK
			{
				// Info code 8 confirms the rate given in arg1.
				if(player.mOnInfoListener != null) {
					player.mOnInfoListener.onInfo(mMediaPlayer, 8, msg.arg1);
				}
				break;
			}
			case 28: // SETRATE_DENIED
			{
				// The playback rate was not able to be set.  Notify the user and maintain
				// the normal playback rate.
				player.mPlaybackRateInMilliPercent = 100000;
				// Info code 9 carries the denied rate; because the rate was just set back to
				// 100000, the CHECK_LIVE watchdog resumes counting.
				if(player.mOnInfoListener != null) {
					player.mOnInfoListener.onInfo(mMediaPlayer, 9, msg.arg1);
				}
				break;
			}
			case 29: // TRACK_INFO_DATA
			{
				if(msg.obj != null)
				{
					if(msg.obj instanceof byte[])
					{
						PVPCSPlayer.LOG("Received track data");
						try
						{
							// processTrackInfo replaces the player's track list; an
							// IllegalArgumentException from bad data is only logged.
							player.processTrackInfo((byte[]) msg.obj);
						}
						catch (IllegalArgumentException e)
						{
							PVPCSPlayer.LOG( "Error parsing text media" );
						}
					}
				}
				break;
			}
			case 31: // PARENTAL_RATING_CHANGED_EVENT
			{
				PVPCSPlayer.LOG("Parental Rating Changed");
				if(player.mOnInfoListener != null)
				{
					// Info code 10 carries the new rating from arg1.
					player.mOnInfoListener.onInfo(mMediaPlayer, 10, msg.arg1);
				}
				break;
			}
			case 32: // DO_SEEK
				// seekto posts DO_SEEK with a 200 ms delay and overwrites mSeekTarget, so only the
				// latest request matches: seekto(1000) then seekto(5000) sends just 5000 to the
				// native layer.
				if(player.mSeekTarget == msg.arg1)
				{
					if(player.mState == State.STATE_STARTED)
					{
						player.mState = State.STATE_SEEKING;
					}
					else if(player.mState == State.STATE_PAUSED)
					{
						player.mState = State.STATE_SEEKING_PAUSED;
						PVPCSPlayer.LOG("DO_SEEK STATE_SEEKING_PAUSED");
					}
					// Clearing the target stops start() from issuing this seek again.
					player.mSeekTarget = -1;
					// The state set above is settled later by SEEK_COMPLETED_EVENT.
					player.nativeseek(msg.arg1);
				}
				
			break;
			case 99: // LICENSE_FATAL_ERROR_EVENT
			{
				// The player is reset before error code 2 is reported, with the event code 99 as
				// the extra.
				player.reset();
				if(player.mOnErrorListener != null)
					player.mOnErrorListener.onError(mMediaPlayer, 2, msg.what);
				break;
			}
			case 96: // SCREEN_CAPTURE_ERROR
			{
				if(player.mOnErrorListener != null) {
					// Events 96, 97 and 98 map to error codes 6, 7 and 8, each with arg1 as the
					// extra.
					player.mOnErrorListener.onError(mMediaPlayer, 6, msg.arg1);
				}
				break;
			}
			case 97: // ERROR_MIRRORING_DETECTED
			{
				if(player.mOnErrorListener != null) {
					player.mOnErrorListener.onError(mMediaPlayer, 7, msg.arg1);
				}
				break;
			}
			case 98: // ERROR_CONTEXT_ACTIVITY_REQUIRED
			{
				if(player.mOnErrorListener != null) {
					player.mOnErrorListener.onError(mMediaPlayer, 8, msg.arg1);
				}
				break;
			}
        case 7: // DURATION_EVENT
            PVPCSPlayer.LOG("DURATION_EVENT");
            // A non-zero duration turns off retry() and becomes the upper bound in seekto.
            player.mDuration = msg.arg1;
            break;
		default:
			// Unrecognized codes are logged and otherwise ignored.
			PVPCSPlayer.LOG("Unknown Event!");
			break;
        }
    }
}
