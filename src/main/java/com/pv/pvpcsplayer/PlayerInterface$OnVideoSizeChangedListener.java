package com.pv.pvpcsplayer;

/**
 * Reports the new frame width and height together with the SAR width and height.
 */
public interface PlayerInterface$OnVideoSizeChangedListener{
	public void onVideoSizeChanged(PlayerInterface pi, int w, int h,int sarWidth, int sarHeight);
}
