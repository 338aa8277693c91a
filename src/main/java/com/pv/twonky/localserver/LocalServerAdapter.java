/*
 * Gives empty bodies for seven listener callbacks covering scan and server lifecycle events, so a
 * subclass overrides only the ones it handles and the rest do nothing.
 */
package com.pv.twonky.localserver;

/**
 * Provides a base implementation for a LocalServerAdapter
 */
public class LocalServerAdapter implements LocalServerListener
{
	public void onLocalServerScanCanceled(LocalServer server) {}
	public void onLocalServerScanCompleted(LocalServer server) {}
	public void onLocalServerScanError(LocalServer server) {}
	public void onLocalServerScanProgress(LocalServer server, int musicCount, int videoCount, int pictureCount) {}
	public void onLocalServerScanStarted(LocalServer server) {}
	public void onLocalServerStarted(LocalServer server) {}
	public void onLocalServerStopping(LocalServer server) {}
}
