package com.pv.pvpcsplayer;

/**
 * Reports buffering progress for the given player as an integer percent.
 */
public interface PlayerInterface$OnBufferingUpdateListener{
	public void onBufferingUpdate(PlayerInterface p, int percent);
}
