package com.pv.pvpcsplayer;

/**
 * Receives the reporting player plus two integer codes, what and extra.
 */
public interface PlayerInterface$OnErrorListener{
	public boolean onError(PlayerInterface p, int what, int extra);	
}
