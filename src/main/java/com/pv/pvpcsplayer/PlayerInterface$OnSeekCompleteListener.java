package com.pv.pvpcsplayer;

/**
 * Called with the player whose seek has finished.
 */
public interface PlayerInterface$OnSeekCompleteListener{
	public void onSeekComplete(PlayerInterface p);
}
