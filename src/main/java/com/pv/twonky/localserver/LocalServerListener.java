/*
 * Receives a LocalServer's events: its start and stopping, and the start, progress, completion,
 * cancellation or error of its scan, with progress given as music, video and picture counts.
 */
package com.pv.twonky.localserver;

public interface LocalServerListener {
	public void onLocalServerScanCanceled(LocalServer server);
	public void onLocalServerScanCompleted(LocalServer server);
	public void onLocalServerScanError(LocalServer server);
	public void onLocalServerScanProgress(LocalServer server, int musicCount, int videoCount, int pictureCount);
	public void onLocalServerScanStarted(LocalServer server);
	public void onLocalServerStarted(LocalServer server);
	public void onLocalServerStopping(LocalServer server);
}
