/*
 * Callbacks for server events, each given the ServerContext and a Bookmark; updates also carry a
 * raw Set of change details.
 */
package com.pv.twonky.mediacontrol;

import java.util.Set;

public interface ServerStatusListener {
	public void onServerDetected(ServerContext context, Bookmark b);
	public void onServerLost(ServerContext context, Bookmark b);
	public void onServerUpdated(ServerContext context, Bookmark b, Set changeInfos);
	
	public void onServerOfflineLoaded(ServerContext context, Bookmark b);
	
}
