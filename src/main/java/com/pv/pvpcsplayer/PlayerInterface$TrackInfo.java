package com.pv.pvpcsplayer;

/**
 * Public mutable fields. Compare mTrackType against TRACK_AUDIO or TRACK_TEXT.
 */
public class PlayerInterface$TrackInfo{
	public static final int TRACK_AUDIO=1;
	public static final int TRACK_TEXT=2;
	public    boolean mSelected;
	public    String  mLanguage;
	public    int     mTrackId;
	public     int     mTrackType;
}
