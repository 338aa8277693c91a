package com.pv.pvpcsplayer;

/**
 * Receives the prepared player along with an isRecoverable flag.
 */
public interface PlayerInterface$OnPreparedListener{
	public void onPrepared(PlayerInterface p, boolean isRecoverable);
}
