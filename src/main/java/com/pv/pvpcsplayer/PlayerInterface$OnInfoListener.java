package com.pv.pvpcsplayer;

/**
 * Receives the reporting player plus two integer codes, what and extra.
 */
public interface PlayerInterface$OnInfoListener{
	public boolean onInfo(PlayerInterface p, int what, int extra);	
}
