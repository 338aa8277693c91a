/*
 * Declares the contract a player implementation must meet: display and data-source setup,
 * preparation, transport control, position and video-size queries, track switching, and callbacks
 * for prepared, completion, error, info, buffering, seek, size and timed-text events. Nested types
 * carry the shared constants: error and info codes, media formats, player modes, setting keys,
 * text-media types and version values. The interface holds no state and enforces no call order in
 * code; each implementation decides which sequences it accepts.
 */
package com.pv.pvpcsplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.graphics.Bitmap;

public interface PlayerInterface {	
    /**
     * The MEDIA_ERROR and MEDIA_INFO sequences both start at 1 and overlap, so a value such as 2
     * only has meaning together with the group it was taken from.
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
    public void setDataSource(java.lang.String s);
    public void setDataSource(Uri uri);
    public void setDataSource(Bundle b);
    public void prepareAsync();
	public void start();
	public boolean isPlaying();
	public void pause();
	public void reset(); 
	public void seekto(int msec);	
	public int getCurrentPosition();	
	public int getAudioSessionId();
	public int getDuration();
	public int	getVideoHeight();
	public int	getVideoSarHeight();
	public int	getVideoSarWidth();
	public int	getVideoWidth();
	
	public void setLooping(boolean looping);	
	public void setRate(int rate);

	public boolean isLooping();
	
	public void setOnTextMediaDataListener(OnTextMediaDataListener listener);
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    public void setOnErrorListener(OnErrorListener listener);
    public void setOnInfoListener(OnInfoListener listener);
    public void setOnPreparedListener(OnPreparedListener onPreparedListener);
    public void setOnCompletionListener(OnCompletionListener onCompletionListener);
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener);
    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);

    /**
     * Tracks are switched by index while TrackInfo reports mTrackId; the interface itself defines
     * no mapping between the two.
     */
    public  void          switchToTrack(int index);
    public  TrackInfo []  getTrackInformation();

    /**
     * A plain holder of int constants numbered 0 to 5, with 0 reserved for the unknown format.
     */
    public static class MediaFormat{
    	final static public int Format_Unknown=0;		
    	final static public int Format_AppleLiveStreaming=1;		
    	final static public int Format_SmoothStreaming=2;	
    	final static public int Format_Mpeg2PPB=3;
    	final static public int Format_Mpeg2Local=4;
    	final static public int Format_Mpeg4Local=5;
    }

    public interface OnBufferingUpdateListener{
    	public void onBufferingUpdate(PlayerInterface p, int percent);
    }

    public interface OnCompletionListener{
    	public void onCompletion(PlayerInterface p);
    }

    public interface OnErrorListener{
    	/**
    	 * onError and onInfo return a boolean, unlike the other callbacks; the interface gives the
    	 * value no meaning, so check the implementation before relying on it.
    	 */
    	public boolean onError(PlayerInterface p, int what, int extra);	
    }

    public interface OnInfoListener{
    	public boolean onInfo(PlayerInterface p, int what, int extra);	
    }

    /**
     * Receives the prepared player along with a flag saying whether a software renderer is needed.
     */
    public interface OnPreparedListener{
    	public void onPrepared(PlayerInterface p, boolean swRendererNeeded);
    }

    public interface OnSeekCompleteListener{
    	public void onSeekComplete(PlayerInterface p);
    }

    public interface OnTextMediaDataListener{
    	public void onTextMediaData(PlayerInterface p, TextMediaData textMediaData);
    }

    public interface OnVideoSizeChangedListener{
    	/**
    	 * sarWidth and sarHeight follow w and h in that order, so implementations and listeners
    	 * must agree on the argument order, since all four are plain ints.
    	 */
    	public void onVideoSizeChanged(PlayerInterface pi, int w, int h,int sarWidth, int sarHeight);
    }

    public static class PlayerMode{
    	final static public int PlayerMode_PPB=0;
    	final static public int PlayerMode_PDL=1;		
    }

    /*Player Setting Object Key */
    public static class PlayerSettingKey{
    	/*Player Setting Key - Type String */
    	final static public String URI_String="PlayerSettingKey.URI_String";
    	/**
    	 * Lookups match the string value, which does not always mirror the constant name;
    	 * Soft_Renderer_String, for example, holds PlayerSettingKey.SwRenderer_String, so code
    	 * must refer to the constants rather than retype the strings.
    	 */
    	final static public String CertPath_String="PlayerSettingKey.CertPath_String";
    	final static public String Soft_Renderer_String="PlayerSettingKey.SwRenderer_String";
    	final static public String Auth_Info_String="PlayerSettingKey.Authenticate_Info_String";
    	final static public String UserID_String="PlayerSettingKey.UserID_String";
    	final static public String Password_String="PlayerSettingKey.Password_String";
    	final static public String DownloadFileName_String="PlayerSettingKey.DownloadFileName_String";
    	final static public String DownloadConfigFileName_String="PlayerSettingKey.DownloadConfigFileName_String";

    	/*Player Setting Key - Type Int */
    	final static public String StreamType_Int="PlayerSettingKey.StreamType_Int";
    	final static public String Bitrate_Int="PlayerSettingKey.Bitrate_Int";
    	final static public String PeakBitrate_Int="PlayerSettingKey.PeakBitrate_Int";
    	final static public String FreezeThreshold_Int="PlayerSettingKey.FreezeThreshold_Int";
    	final static public String NumAutoRetry_Int="PlayerSettingKey.NumAutoRetry_Int";
    	final static public String IsPDL_Int="PlayerSettingKey.IsPDL_Int";  
    	final static public String MediaFormat_Int="PlayerSettingKey.MediaFormat_Int";

    	/*Player Setting Key - Type boolean */
    	final static public String AutoRetryWhenAudioFroze_Boolean="PlayerSettingKey.AutoRetryWhenAudioFroze_Boolean";
    	final static public String AutoRetryWhenVideoFroze_Boolean="PlayerSettingKey.AutoRetryWhenVideoFroze_Boolean";
    	final static public String AutoRetryWhenFail_Boolean="PlayerSettingKey.AutoRetryWhenFail_Boolean";
    	/**
    	 * The stored string spells the key differently from the constant name, another case where
    	 * only the constant gives the right key.
    	 */
    	final static public String AutoLimitBitrateWhenStartFailed_Boolean="PlayerSettingKey.AudiLimitBitrateWhenStartFailed_Boolean";

    }

    public interface TextMediaData{
    	/**
    	 * PVPCSTextMediaData fills a string for type 0 and a bitmap for type 1, and for type 2 or
    	 * any other value leaves both null.
    	 */
    	public final static int MEDIA_TYPE_STRING=0;
    	public final static int MEDIA_TYPE_IMAGE=1;
    	public final static int MEDIA_TYPE_CLEAR=2;

    	/**
    	 * Start and end times are ints copied straight from the sample; the interface fixes no
    	 * unit for them.
    	 */
    	public int getStartTime();
    	public int getEndTime();
    	public int getTextMediaType();

    	public String getTextString();
    	public Bitmap getBitmap();
    }

    /**
     * Public mutable fields with no validation, so nothing stops mTrackType from holding a value
     * other than TRACK_AUDIO or TRACK_TEXT.
     */
    public static class TrackInfo{
    	public static final int TRACK_AUDIO=1;
    	public static final int TRACK_TEXT=2;
    	public    boolean mSelected;
    	public    String  mLanguage;
    	public    int     mTrackId;
    	public     int     mTrackType;
    }

    public static class VERSION{
    	/**
    	 * Both values are compile-time constants, so code reading them has them inlined at its own
    	 * compile time and must be rebuilt to see a change.
    	 */
    	final static public  int SDK_VERSION=10;
    	final static public  String BUILD_VERSION="FSP_1.538.0.0_RC.3531762.BOM14";
    }
}
