package com.pv.pvpcsplayer;

/**
 * Called with the player whose playback reached its end.
 */
public interface PlayerInterface$OnCompletionListener{
	public void onCompletion(PlayerInterface p);
}
