/*
 * Exposes a static facade in which most calls forward to a delegate, which is normally the single
 * MediaControlImpl instance. setTraceMode replaces the delegate with a TraceMode wrapper around
 * that same instance, so later calls go through the wrapper while all state stays in the one
 * implementation. getDTCPID skips the delegate and calls the implementation directly. The
 * instrumentation and trace-mode calls use their own singletons. RunState maps status text back to
 * enum values.
 */
package com.pv.twonky.mediacontrol;

import com.pv.twonky.downloadmanager.DMHelper;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.mediacontrol.impl.MediaControlDelegate;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.util.Instrumentation;

import java.util.HashMap;
import java.util.Map;

public class MediaControl
{
	private static final String				TAG				= "MediaControl";

	/**
	 * The one implementation instance. Every delegate, wrapped or not, forwards to it.
	 */
	private static final MediaControlImpl	sDelegateImpl	= new MediaControlImpl();

	/**
	 * Starts as the plain implementation. Only setTraceMode reassigns it.
	 */
	private static MediaControlDelegate		sDelegate		= sDelegateImpl;

	/**
	 * Private so that the class is used only through its static methods.
	 */
	private MediaControl()
	{
	}

	public static void addStateListener(MediaControlStatusListener listener)
	{
		sDelegate.addStateListener(listener);
	}

	public static boolean checkDeviceAliveStatus(String udn, String ipAddress, boolean bUseBroadcastProbe, tm_int64_class_j timeout, tm_boolean_class_j alive)
	{
		return (sDelegate.checkDeviceAliveStatus(udn, ipAddress, bUseBroadcastProbe, timeout, alive));
	}

	public static boolean checkNetworkInterfaces()
	{
		return (sDelegate.checkNetworkInterfaces());
	}

	public static RendererContext createRendererContext()
	{
		return (sDelegate.createRendererContext());
	}

	public static ServerContext createServerContext()
	{
		return (sDelegate.createServerContext());
	}

	public static DMHelper getDMHelper(Object downloadsDatabase)
	{
		return (sDelegate.getDMHelper(downloadsDatabase));
	}

	/**
	 * Reads from sDelegateImpl rather than sDelegate, so this call never goes through a trace
	 * wrapper.
	 */
	public static byte[] getDTCPID()
	{
		return sDelegateImpl.getDTCPID();
	}

	/**
	 * Comes from the shared Instrumentation singleton rather than the delegate.
	 * resetInstrumentation clears that same instance.
	 */
	public static String getInstrumentationReport()
	{
		return Instrumentation.getInstance().toString();
	}

	public static LocalServer getMediaServer()
	{
		return (sDelegate.getMediaServer());
	}

	public static String getOption(String key)
	{
		return (sDelegate.getOption(key));
	}

	public static RunState getRunState()
	{
		return (sDelegate.getRunState());
	}

	public static TraceMode getTraceMode()
	{
		return (TraceMode.getTraceMode());
	}

	public static String getVersion()
	{
		return (sDelegate.getVersion());
	}

	public static String getVersionLong()
	{
		return (sDelegate.getVersionLong());
	}

	public static void init(Object context)
	{
		sDelegate.init(context);
	}

	public static int ioCtl(String request, int value)
	{
		return (sDelegate.ioCtl(request, value));
	}

	public static String ioCtl(String request, String value)
	{
		return (sDelegate.ioCtl(request, value));
	}

	public static boolean ioCtl(String request)
	{
		return (sDelegate.ioCtl(request));
	}

	public static AsyncOperation ioCtlAsync(String request, AsyncListener listener, long timeout)
	{
		return (sDelegate.ioCtlAsync(request, listener, timeout));
	}

	public static AsyncOperation ioCtlIntAsync(String request, AsyncListener listener, long timeout)
	{
		return (sDelegate.ioCtlIntAsync(request, listener, timeout));
	}

	public static void removeStateListener(MediaControlStatusListener listener)
	{
		sDelegate.removeStateListener(listener);
	}

	public static void resetInstrumentation()
	{
		Instrumentation.getInstance().clear();
	}

	public static boolean restart()
	{
		return (sDelegate.restart());
	}

	/**
	 * A null mode is treated as NONE. When the mode differs from the current one, the global mode
	 * is set first, so the new wrapper is built under that mode. An unchanged mode leaves the
	 * delegate as it is.
	 */
	public static void setTraceMode(TraceMode mode)
	{
		if (mode == null)
		{
			mode = TraceMode.NONE;
		}
		if (TraceMode.getTraceMode() != mode)
		{
			TraceMode.setTraceMode(mode);
			// Re-wrap the implementation so delegate calls follow the new trace mode
			sDelegate = (MediaControlDelegate)TraceMode.wrap(sDelegateImpl, "MediaControl");
		}
	}

	public static boolean start(Object mediaControlOptions, MediaControlSettings outputSettings)
	{
		return (sDelegate.start(mediaControlOptions, outputSettings));
	}

	public static boolean startWithServer(Object componentOptions, MediaControlSettings controlSettings, LocalServerSettings serverSettings)
	{
		return (sDelegate.startWithServer(componentOptions, controlSettings, serverSettings));
	}

	public static void stop()
	{
		sDelegate.stop();
	}

	/**
	 * Each run state is paired with display text. UNKNOWN uses the empty string, and it is also
	 * the fallback for text that matches no state.
	 */
	public static enum RunState
	{
		UNKNOWN(""),
		INITIALIZED("Initialized"),
		INITIALIZING("Initializing"),
		RUNNING("Running"),
		STARTING("Starting"),
		STOPPED("Stopped"),
		TERMINATING("Terminating");

		/**
		 * Maps text to values. It is built lazily on the first toRunState call, and because the
		 * map is a raw type, values are cast when read.
		 */
		private static Map	sMap;
		private String		mString;

		private RunState(String string)
		{
			mString = string;
		}

		/**
		 * Synchronized so the lazy map is built once and never seen half-filled. Text that is null
		 * or has no match gives UNKNOWN. For example, "Running" gives RUNNING, but "running" gives
		 * UNKNOWN because the HashMap lookup is case-sensitive.
		 */
		public static synchronized RunState toRunState(String textValue)
		{
			if (sMap == null)
			{
				sMap = new HashMap();
				for (RunState value : values())
				{
					sMap.put(value.mString, value);
				}
			}
			RunState value = (RunState)sMap.get(textValue);
			return (value == null ? UNKNOWN : value);
		}
	}
}
