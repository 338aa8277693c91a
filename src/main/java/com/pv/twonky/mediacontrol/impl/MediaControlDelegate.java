package com.pv.twonky.mediacontrol.impl;

import com.pv.twonky.downloadmanager.DMHelper;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.mediacontrol.AsyncListener;
import com.pv.twonky.mediacontrol.AsyncOperation;
import com.pv.twonky.mediacontrol.MediaControl.RunState;
import com.pv.twonky.mediacontrol.MediaControlSettings;
import com.pv.twonky.mediacontrol.MediaControlStatusListener;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.util.DynamicProxy.ReportingInterface;

/**
 * Public interface of the MediaControl class.
 */
@ReportingInterface(name="MediaControl")
public interface MediaControlDelegate {

	String getVersionLong();

	String getVersion();

	RunState getRunState();

	/**
	 * Returns the MediaServer running in this application process. Valid only if a local mediaserver has been started!
	 * 
	 * @return an instance of LocalServer if local mediaserver is running in this process, or null if there is no local mediaserver. 
	 */
	LocalServer getMediaServer();

	/**
	 * Initializes the media control component.
	 * @param context -- A Context. 
	 */
	void init(Object context);
	
	/**
	 * startWithServer also takes settings for a local server. getMediaServer returns null when no
	 * local server runs in this process.
	 */
	boolean start(Object context, MediaControlSettings settings);
	
	boolean startWithServer(Object context, MediaControlSettings settings,
			LocalServerSettings serverSettings);
	
	boolean restart();
	
	void stop();

	boolean checkDeviceAliveStatus(String udn, String defaultBaseUrl, boolean keepServerAlive, tm_int64_class_j age, tm_boolean_class_j isAlive);
	
	boolean checkNetworkInterfaces();
	
	/**
	 * ioCtl is overloaded on the value type: int, String, or no value. Pick the overload that
	 * matches the command.
	 */
	int ioCtl(String command, int value);
	
	String ioCtl(String command, String value);
	
	boolean ioCtl(String command);
	
	String getOption(String name);
	
	/**
	 * The timeout is a long; its unit is not fixed by this interface.
	 */
	AsyncOperation ioCtlAsync(String name, AsyncListener listener, long timeout);
	
	AsyncOperation ioCtlIntAsync(String name, AsyncListener listener, long timeout);
	
	ServerContext createServerContext();
	
	RendererContext createRendererContext();
	
	DMHelper getDMHelper(Object context);
	
	/**
	 * Listeners should be removed with the same instance that was added.
	 */
	void addStateListener(MediaControlStatusListener listener);
	
	void removeStateListener(MediaControlStatusListener listener);
}
