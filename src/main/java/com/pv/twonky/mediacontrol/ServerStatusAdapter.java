/*
 * Empty bodies for three ServerStatusListener callbacks; onServerOfflineLoaded gets none, so
 * concrete subclasses must implement it.
 */
package com.pv.twonky.mediacontrol;

import java.util.Set;

public abstract class ServerStatusAdapter implements ServerStatusListener {
	public void onServerDetected(ServerContext context, Bookmark b) {
	}

	public void onServerLost(ServerContext context, Bookmark b) {
	}

	@Override
	public void onServerUpdated(ServerContext context, Bookmark b, Set changeInfos) {
		
	}
}
