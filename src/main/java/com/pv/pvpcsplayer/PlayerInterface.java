package com.pv.pvpcsplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Player contract. Instances come from PVPCSPlayerFactory, which may return null.
 */
public interface PlayerInterface {	
    /**
     * MEDIA_ERROR and MEDIA_INFO values overlap (both start at 1), so a bare number does not tell
     * an error from an info event. The listener it arrives through does.
     */
    public static final int MEDIA_ERROR_UNKNOWN=1;
    public static final int MEDIA_ERROR_LICENSE_NOT_AVAILABLE=2;
    public static final int MEDIA_ERROR_INIT_FAILED=3;
    public static final int MEDIA_ERROR_SEEK_FAILED=4;
    public static final int MEDIA_ERROR_PLAYBACK_ERROR=5;
    public static final int MEDIA_ERROR_SCREEN_CAPTURE_NOT_DISABLED=6;
    public static final int MEDIA_ERROR_MIRRORING_DETECTED=7;
    public static final int MEDIA_ERROR_CONTEXT_ACTIVITY_REQUIRED=8;

    public static final int MEDIA_INFO_UNKNOWN=1;
    public static final int MEDIA_INFO_BSS_Bitrate=2;
    public static final int MEDIA_INFO_BSS_PeakBitrate=3;
    public static final int MEDIA_INFO_Overflow=4;
    public static final int MEDIA_INFO_Poorly_Interleaved_Content=5;
    public static final int MEDIA_INFO_Seek_Disabled=6;
    public static final int MEDIA_INFO_Loop_To_Beginning=7;    
    public static final int MEDIA_INFO_SETRATE_OK=8;    
    public static final int MEDIA_INFO_SETRATE_DENIED=9;    
    public static final int MEDIA_INFO_PARENTAL_RATING_CHANGED=10;    
	
    public void setDisplay(SurfaceHolder sh); 
    public void setDisplay(SurfaceView sv);        
    /**
     * Three data source forms are offered: a plain string, a Uri, or a Bundle of settings.
     */
    public void setDataSource(java.lang.String s);
    public void setDataSource(Uri uri);
    public void setDataSource(Bundle b);
    public void prepareAsync();
	public void start();
	public boolean isPlaying();
	public void pause();
	public void reset(); 
	/**
	 * The argument is in milliseconds, as the parameter name states.
	 */
	public void seekto(int msec);	
	public int getCurrentPosition();	
	public int getAudioSessionId();
	public int getDuration();
	public int	getVideoHeight();
	/**
	 * The SAR width and height are reported separately from the pixel width and height.
	 */
	public int	getVideoSarHeight();
	public int	getVideoSarWidth();
	public int	getVideoWidth();
	
	public void setLooping(boolean looping);	
	public void setRate(int rate);

	public boolean isLooping();
	
	/**
	 * Listeners are set one per kind; each setter takes a single listener object.
	 */
	public void setOnTextMediaDataListener(PlayerInterface$OnTextMediaDataListener listener);
    public void setOnBufferingUpdateListener(PlayerInterface$OnBufferingUpdateListener listener);
    public void setOnErrorListener(PlayerInterface$OnErrorListener listener);
    public void setOnInfoListener(PlayerInterface$OnInfoListener listener);
    public void setOnPreparedListener(PlayerInterface$OnPreparedListener onPreparedListener);
    public void setOnCompletionListener(PlayerInterface$OnCompletionListener onCompletionListener);
    public void setOnVideoSizeChangedListener(PlayerInterface$OnVideoSizeChangedListener onVideoSizeChangedListener);
    public void setOnSeekCompleteListener(PlayerInterface$OnSeekCompleteListener onSeekCompleteListener);

    public  void          switchToTrack(int index);
    /**
     * Returns an array of track descriptors; check each entry's mTrackType before treating it as
     * audio or text.
     */
    public  PlayerInterface$TrackInfo []  getTrackInformation();
}
