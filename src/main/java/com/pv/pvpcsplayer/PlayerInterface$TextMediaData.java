package com.pv.pvpcsplayer;

import android.graphics.Bitmap;

/**
 * In PVPCSTextMediaData, MEDIA_TYPE_CLEAR carries only start and end times.
 */
public interface PlayerInterface$TextMediaData{
	public final static int MEDIA_TYPE_STRING=0;
	public final static int MEDIA_TYPE_IMAGE=1;
	public final static int MEDIA_TYPE_CLEAR=2;
	
	public int getStartTime();
	public int getEndTime();
	public int getTextMediaType();
	
	public String getTextString();
	public Bitmap getBitmap();
}
