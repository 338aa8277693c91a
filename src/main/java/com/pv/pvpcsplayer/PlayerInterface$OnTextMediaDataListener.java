package com.pv.pvpcsplayer;

/**
 * Delivers one parsed text sample together with the player that produced it.
 */
public interface PlayerInterface$OnTextMediaDataListener{
	public void onTextMediaData(PlayerInterface p, PlayerInterface$TextMediaData textMediaData);
}
