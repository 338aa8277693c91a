/*
 * Drives a native media control library through JNI and exposes it through the
 * MediaControlDelegate interface. start merges default server options, caller server options and
 * media control settings into a command line, loads the native library once, installs resources
 * and optionally a local media server, then calls native init. Native state callbacks update
 * mStopped, mRunning and mError under mRunStateLock, and stop waits on these flags after native
 * exit. Queries go through the ioCtl overloads, which send a text command and read back a string
 * reply. restart replays the subset of startup arguments saved by the last successful start, and
 * the static LOCK guards library loading and the start, stop and restart sections.
 */
package com.pv.twonky.mediacontrol;

import android.content.Context;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_stateListenerInterface;
import com.pv.nmc.tm_nmc_twonkyLibStatusListenerInterface;
import com.pv.twonky.downloadmanager.DMHelper;
import com.pv.twonky.downloadmanager.DMHelperImpl;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.impl.TwonkyLocalServer;
import com.pv.twonky.localserver.impl.TwonkyLocalServerImpl;
import com.pv.twonky.mediacontrol.AsyncHandler.IdentityHandler;
import com.pv.twonky.mediacontrol.AsyncHandler.StringToIntHandler;
import com.pv.twonky.mediacontrol.MediaControl.RunState;
import com.pv.twonky.mediacontrol.impl.MediaControlDelegate;
import com.pv.twonky.mediacontrol.impl.PlatformUtils;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.TextUtils;
import com.pv.util.ThreadUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MediaControlImpl implements MediaControlDelegate
{
	private static final String TAG = "MediaControlImpl";
	
	/**
	 * Static, so it is shared by every instance; it guards one-time library loading and the
	 * install, start, stop and restart sections, and is re-entered by the install helpers that
	 * start calls.
	 */
	private static final Object LOCK = new Object();
	
	/**
	 * Volatile so the unsynchronized first check in loadLibrary sees a write made under LOCK by
	 * another thread.
	 */
	private static volatile boolean sLibraryLoaded = false;
	
	/**
	 * Only the RESTART_SETTINGS keys from the last successful start; it stays null until a start
	 * succeeds, and restart fails with POWER_DOWN while it is null.
	 */
	private Map mSavedSettings;
	private String mSavedExePath;
	/**
	 * Set by init and by each successful start; restart hands it to the wifi monitor.
	 */
	private Object mSavedContext;
	/**
	 * Whether the last successful start included the media server; restart turns it into the
	 * native no-server flag.
	 */
	private boolean mSavedStartServer;
	
	/**
	 * Non-null only when the optional wrapper class could be loaded by reflection in init;
	 * getDTCPID requires both this and mDTCPWrapperObj.
	 */
	Class dtcpWrapperClass = null;
	private Object mDTCPWrapperObj;
	
	/**
	 * Once true, installMediaServer returns success without running the server's init again.
	 */
	private boolean mMediaServerInstalled = false;
	/**
	 * True from a successful native init until stop; checkInit and the context factories depend on
	 * it.
	 */
	private boolean mStarted = false;

	// native callbacks keyed by the listener they were created for, so they can be unregistered later
	private final Map mStateListenerMap = new HashMap();
	private final Map mTwonkyLibListenerMap = new HashMap();
	/**
	 * One traced wrapper per trace mode, so getMediaServer hands back the same wrapper while the
	 * mode stays the same.
	 */
	private final Map mMediaServers = new EnumMap(TraceMode.class);
	private TwonkyLocalServer mMediaServer;
	
	/**
	 * Keys copied from the startup map into mSavedSettings; other keys, such as enablereporting or
	 * extra properties, are not replayed by restart.
	 */
	private Object[] RESTART_SETTINGS = { "v", "vlevel", "logfile", 
		LocalServerOption.INI_NAME,	LocalServerOption.APP_DATA_DIRECTORY, LocalServerOption.DATABASE_DIRECTORY, LocalServerOption.CACHE_DIR };
	
	
	/**
	 * Internal listener that tracks NMC's run state.
	 */
	MediaControlStatusListener mListener;
	/**
	 * Monitor for the three flags below: listener callbacks write them and call notifyAll, and
	 * waitUntilStopped waits on it.
	 */
	Object mRunStateLock = new Object();
	/**
	 * Starts true, so waitUntilStopped returns at once if stop runs before any start.
	 */
	boolean mStopped = true;
	boolean mRunning;
	boolean mError;
	
	/**
	 * Copies each option entry as is; a later put replaces an earlier value for the same key, so
	 * the order of calls decides which setting wins.
	 */
	private static void addSettings(Map map, LocalServerSettings settings)
	{
		if(settings != null)
		{
			final Map settingsMap = settings.getOptionMap();
			for(Iterator it = settingsMap.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				map.put(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * Null fields are skipped; extraProperties go in last, so an extra property named "v" or
	 * "vlevel" replaces the value derived just above.
	 */
	private static void addSettings(Map map, MediaControlSettings settings)
	{
		if(settings != null)
		{
			if(settings.getLogSources() != null)
			{
				map.put("v", Integer.toString(MediaControlSettings.LogSource.getCode(settings.getLogSources())));
			}
			
			if(settings.getLogLevel() != null)
			{
				map.put("vlevel", Integer.toString(settings.getLogLevel().getLevel()));
			}
			
			if(settings.getMediaFusionReporting() != null)
			{
				map.put("enablereporting", Integer.toString(settings.getMediaFusionReporting().getCode()));
			}

			map.putAll(settings.extraProperties());
		}
	}
	
	/**
	 * Records POWER_DOWN as the last result when not started, so a caller that gets null back can
	 * see why.
	 */
	private boolean checkInit()
	{
		if(!mStarted)
		{
			MediaControlResult.setLastResult(MediaControlResult.POWER_DOWN);
		}
		return mStarted;
	}
	
	MediaControlImpl()
	{
	}

	/**
	 * Initializes optional DTCP support and saves the context.
	 */
	@Override
	public void init(Object context)
	{
		// The wrapper is reached only by reflection, so the code runs with or without it;
		// ClassNotFoundException means no DTCP support, and any other failure clears
		// mDTCPWrapperObj so getDTCPID reports it as uninitialized.
		try
		{
			dtcpWrapperClass = Class.forName("com.pv.twonky.dtcpu.DTCPUWrapper");
			mDTCPWrapperObj = dtcpWrapperClass.newInstance();
			
			// initialize the DTCP U wrapper
			dtcpWrapperClass.getMethod("init", Object.class).invoke(mDTCPWrapperObj, context);
			
			// The native library is loaded after the wrapper's init and before the user-agent
			// call; without DTCP it is loaded later by start, addStateListener or an ioCtl.
			loadLibrary();
			
			// set User-Agent for DTCP U
			dtcpWrapperClass.getMethod("setActivationUserAgent").invoke(mDTCPWrapperObj);
		}
		catch (Exception e) 
		{
			mDTCPWrapperObj = null;
			if(e instanceof ClassNotFoundException)
			{
				Log.v(TAG, "No DTCP support, skipping DTCP initialization...");
			}
			else
			{
				Log.w(TAG, "Ignoring Exception in DTCP initialization!!", e);
			}
		}
		
		// Saved even when DTCP setup fails.
		mSavedContext = context;
	}
	
	/**
	 * Returns true when the server is already installed; it returns false with last result FAILED
	 * only when the platform has no server resources.
	 */
	private boolean installMediaServer(Object context, LocalServerSettings settings)
	{
		boolean success = true;
		synchronized(LOCK)
		{
			if(!mMediaServerInstalled)
			{
				// keep an instance of the server around
				if(mMediaServer == null)
				{
					mMediaServer = new TwonkyLocalServerImpl(this);
				}
				
				if(PlatformUtils.instance().hasServerResources())
				{
					// initialize server resources
					mMediaServer.init(PlatformUtils.instance().hostContext(context), settings);
					mMediaServerInstalled = true;
				}
				else
				{
					Log.e(TAG, "trying to start server without server resources.");
					MediaControlResult.setLastResult(MediaControlResult.FAILED);
					success = false;
				}
			}
		}
		return success;
	}
	
	/**
	 * A failure is logged and reported as false, but no last result is set here.
	 */
	private boolean installResources(Object context)
	{
		// copy resources if needed
		boolean success = true;
		synchronized(LOCK)
		{
			if(!PlatformUtils.instance().installResourcesIfNeeded())
			{
				Log.e(TAG, "failed to install resources.");
				success = false;
			}
		}
		return success;
	}
	
	/**
	 * Double-checked locking: the outer check skips the lock once loaded, and the inner check
	 * stops two threads from both loading the library.
	 */
	private static void loadLibrary()
	{
		// only load the library if not already loaded
		if(!sLibraryLoaded)
		{
			synchronized(LOCK)
			{
				if(!sLibraryLoaded)
				{
					System.loadLibrary("twonky-jni");
					sLibraryLoaded = true;
				}
			}
		}
	}
	
	/**
	 * Registers an internal listener that turns native notifications into the three run-state
	 * flags that stop waits on.
	 */
	private void setupRunStateListener()
	{
		mListener = new MediaControlStatusAdapter() 
		{
			@Override
			public void onRunStateChanged(RunState state) {
				Log.d(TAG, "onRunStateChanged(" + state + ")");
				synchronized (mRunStateLock) {
					mStopped = mRunning = mError = false;
					// Asks the library for the current state again rather than using the
					// callback's argument; a state outside the three cases below leaves all flags
					// false.
					RunState value = getRunState();
					
					switch(value)
					{
					case RUNNING:
						mRunning = true;
						break;
					case STOPPED:
						mStopped = true;
						break;
					// UNKNOWN counts as both stopped and error, so a thread in waitUntilStopped is
					// released.
					case UNKNOWN:
						// connection issue?
						mStopped = true;
						mError = true;
						break;
					}
					mRunStateLock.notifyAll();
				}
			}
			
			@Override
			public void onCriticalError(String value) {
				Log.e(TAG, "onCriticalError(" + value + ")");
				synchronized (mRunStateLock) {
					mStopped = true;
					mRunning = false;
					mError = true;
					mRunStateLock.notifyAll();	
				}
			}
			
			@Override
			public void onRestartPending(String value) {
				Log.d(TAG, "onRestartPending(" + value + ")");
			}
		};
		// Flags are cleared before registering, so only notifications that arrive after this point
		// set them.
		mStopped = mRunning = mError = false;
		addStateListener(mListener);
		
		// Last second check to make sure we didn't miss a state change
		if (getRunState() != RunState.STOPPED)
		{
			mListener.onRunStateChanged(getRunState());
		}
	}
	
	/**
	 * Steps run in order: platform init, option merge, library load, clear last result, resource
	 * install, optional server install, native init; while already started it skips native init
	 * and returns true.
	 */
	private boolean start(Object context, 
						MediaControlSettings settings, 
						LocalServerSettings serverSettings, 
						boolean startServer)
	{
		PlatformUtils.init((Context) PlatformUtils.instance().hostContext(context));
		
		// start from the default media server settings
		LocalServerSettings copy = PlatformUtils.instance().newDefaultMediaServerSettings();
		// Example: if the defaults hold an option set to 1 and serverSettings sets it to 2, copy
		// ends with 2, while options absent from serverSettings keep their defaults.
		if(serverSettings != null)
		{
			// overwrites default (if source setting specified).
			for(Iterator it = serverSettings.getOptionMap().entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry)it.next();
				copy.setOption((LocalServerOption)entry.getKey(), (String)entry.getValue());
			}
		}
		mSavedExePath = PlatformUtils.instance().getExePath();
		Map map = new HashMap();
		
		// always log to standard output
		map.put("logfile", "stdout");
		
		addSettings(map, copy);
		addSettings(map, settings);

		loadLibrary();
		
		// Cleared so a false return reflects a failure from this call only.
		MediaControlResult.clearLastResult();
		synchronized(LOCK)
		{
			// make sure resources are installed
			if(!installResources(context))
			{
				return false;
			}
			
			if(startServer)
			{
				// set up media server and resources
				if(!installMediaServer(context, copy))
				{
					return false;
				}
			}
			
			if( mStarted == false )
			{
				String cmdLineArgs = getStartupArgs(mSavedExePath, map);
				Log.d(TAG, "cmdLineArgs= " + cmdLineArgs);
				
				// The second argument asks for no server when startServer is false.
				mStarted = MediaControlResult.check(tm_nmc_common_j.nativeInit( cmdLineArgs, !startServer, false ));
				
				Log.d(TAG, "nativeInit => " + MediaControlResult.getLastResult());
				
				if( mStarted )
				{
					if(settings != null && settings.getUserAgent() != null)
					{
						String userAgent = settings.getUserAgent();
						ioCtl("SetNMCUserAgent " + userAgent);
					}

					
					// Listeners registered before start get the native state callback enabled
					// again now that native init has run.
					if (!mStateListenerMap.isEmpty()) 
					{
						tm_nmc_common_j.enableStateCallback();
					}			

					mSavedStartServer = startServer;
					
					if(mSavedSettings == null)
					{
						mSavedSettings = new HashMap();
					}
					else
					{
						mSavedSettings.clear();
					}
					// Example: a map holding v, vlevel, logfile and enablereporting saves only v,
					// vlevel and logfile.
					for(Object key : RESTART_SETTINGS)
					{
						if(map.containsKey(key))
						{
							mSavedSettings.put(key, map.get(key));
						}
					}
					
					mSavedContext = context;
					
					// Only the first successful start creates the internal listener; later starts
					// and restarts reuse it.
					if (mListener == null) 
					{
						setupRunStateListener();
					}
					
					Log.d(TAG, "NMC started. Version: " + MediaControl.getVersion());
					Log.d(TAG, "NMC started. Version Long: " + MediaControl.getVersionLong());
					
					
					// start the wifi monitor
					PlatformUtils.instance().startWifiMonitor(context);
				}
			}
		}
		return mStarted;
	}
	
	@Override
	public void addStateListener(final MediaControlStatusListener listener) {
		loadLibrary();

		// if this was the first listener, set the c-callback flag
		tm_nmc_stateListenerInterface cbRunState = new tm_nmc_stateListenerInterface() {
			@Override
			public void stateCallback(String key, String value) {
				// Keys that match none of the four names are only logged.
				if ("NMCRunState".equals(key)) {
					listener.onRunStateChanged(RunState.toRunState(value));
				} else if ("NMCNetworkChange".equals(key)) {
					listener.onNetworkConfigurationChanged();
				} else if ("NMCCriticalError".equals(key)) {
					listener.onCriticalError(value);
				} else if ("NMCRestartPending".equals(key)) {
					listener.onRestartPending(value);
				} else {
					Log.e(TAG, "Unknown NMC state callback: " + key + ".");
				}
			}
		};

		// Checked before the put, so only the first listener turns the native state callback on.
		boolean empty = mStateListenerMap.isEmpty();

		mStateListenerMap.put(listener, cbRunState); // keep the c-callback in a
		// map, to be able to delete
		// it when the listener is
		// removed

		tm_nmc_common_j.registerStateListener(cbRunState);

		if (empty) {
			tm_nmc_common_j.enableStateCallback();
		}

		tm_nmc_twonkyLibStatusListenerInterface cbTwonkyLib = new tm_nmc_twonkyLibStatusListenerInterface() {
			@Override
			public void libStatusCallback(int status) {
				// Only the status logged as an error reaches the listener, as a critical error;
				// the other two are just logged.
				if (65537 == status) {
					Log.v(TAG, "libStatusCallback TWONKYLIB_STOPPED");
				} else if (65536 == status) {
					Log.v(TAG, "libStatusCallback TWONKYLIB_STARTED");
				} else if (1 == status) {
					Log.e(TAG, "libStatusCallback TWONKYLIB_ERROR");
					listener.onCriticalError("Twonky Error");
				}
			}
		};
		mTwonkyLibListenerMap.put(listener, cbTwonkyLib);
		tm_nmc_common_j.registerTwonkyLibListener(cbTwonkyLib);
	}

	@Override
	public boolean checkDeviceAliveStatus(String address, String deviceId, boolean fullcheck, tm_int64_class_j timeout,
			tm_boolean_class_j alive) {
		// The native call fills the timeout and alive holders; the return only says whether the
		// call succeeded.
		return MediaControlResult.check(
				tm_nmc_common_j.tm_nmc_check_device_alive_status_jni(address, deviceId, fullcheck, timeout, alive));
	}

	@Override
	public boolean checkNetworkInterfaces() {
		return ioCtl("CheckNetworkInterfaces");
	}

	@Override
	public RendererContext createRendererContext() {
		// Returns null with POWER_DOWN recorded when not started.
		if (!checkInit()) {
			return null;
		}
		RendererContextImpl context = RendererContextImpl.createRendererContext();
		RendererContext trace = (RendererContext) TraceMode.wrap(context, "RendererContext");
		// The implementation is told its traced wrapper through setThis before the wrapper is
		// returned.
		context.setThis(trace);
		return trace;
	}
	
	@Override
	public ServerContext createServerContext() {
		if (!checkInit()) {
			return null;
		}
		ServerContextImpl context = ServerContextImpl.createServerContext();
		ServerContext trace = (ServerContext) TraceMode.wrap(context, "ServerContext");
		context.setThis(trace);
		return trace;
	}

	@Override
	public DMHelper getDMHelper(Object context) {
		return DMHelperImpl.getInstance(context);
	}
	
	/**
	 * Returns null, logging an error, when the wrapper is missing or the reflective call throws.
	 */
	public byte[] getDTCPID()
	{			
		byte[] DTCPID = null;
		
		// get current DTCP ID
		if (dtcpWrapperClass != null && mDTCPWrapperObj != null) 
		{
			try
			{
				DTCPID = (byte[])dtcpWrapperClass.getMethod("getDTCPID").invoke(mDTCPWrapperObj);
			} 
			catch (Exception e)
			{
				Log.e(TAG, "DTCP can't find method", e);
			}	
		}
		else
		{
			Log.e(TAG, "DTCP is not initialized");
		}
		
		return DTCPID;
	}

	@Override
	public LocalServer getMediaServer() {
		// One underlying server is created lazily and shared by every wrapper; each new wrapper is
		// passed to it through setThis.
		LocalServer wrapped = (LocalServer) mMediaServers.get(TraceMode.getTraceMode());
		if (wrapped == null) {
			if (mMediaServer == null) {
				mMediaServer = new TwonkyLocalServerImpl(this);
			}
			wrapped = (LocalServer) TraceMode.wrap(mMediaServer, "TwonkyLocalServer");
			mMediaServers.put(TraceMode.getTraceMode(), wrapped);
			mMediaServer.setThis(wrapped);
		}
		return wrapped;
	}

	@Override
	public String getOption(String key) {
		// Returns null when the reply is empty.
		return ioCtl("GetIniProperty " + key, null);
	}

	@Override
	public RunState getRunState() {
		// The reply string is converted to a RunState; an empty reply passes null to the
		// conversion.
		return RunState.toRunState(ioCtl("GetNMCRunState", null));
	}

	/**
	 * Each entry becomes " -key value" after the path, e.g. path "/x/nmc" with {v=3} gives "/x/nmc
	 * -v 3"; the order follows the map's iteration order.
	 */
	public String getStartupArgs(String exePath, Map args) {
		StringBuilder out = new StringBuilder();
		out.append(exePath);
		
		for(Iterator it = args.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			String key = entry.getKey().toString();
			String value = (String)entry.getValue();
			
			out.append(" -");
			out.append(key);
			out.append(" ");
			out.append(value);
		}
		return out.toString();
	}

	@Override
	public String getVersion() {
		return ioCtl("GetNMCVersion", null);
	}

	@Override
	public String getVersionLong() {
		return ioCtl("GetNMCVersion long", null);
	}
	
	/**
	 * The native result goes to MediaControlResult, but the return value comes only from the
	 * reply: "42" gives 42, while an empty or non-numeric reply returns defaultInt, logging a
	 * warning for a non-numeric one.
	 */
	@Override
	public int ioCtl(final String ioctlCmdTxt, int defaultInt)
	{
		loadLibrary();

		// create a string object for return parameter info
		tm_string_class_j params = new tm_string_class_j(null);

		// set up ioctl command and execute
		MediaControlResult.check(tm_dms_cp_j.tm_dmscp_ioctl_jni(0, ioctlCmdTxt, 0, params));

		// pass the parameter output
		if (params.Value != null && params.Value.length() != 0) {
			try {
				defaultInt = Integer.parseInt(params.Value);
			} catch (Exception e) {
				Log.w(TAG, "ioCtl(" + ioctlCmdTxt + ") returned a non-integer value: " + params.Value);
			}
		}
		return defaultInt;
	}

	@Override
	public String ioCtl( final String ioctlCmdTxt, final String defaultStr )
	{
		loadLibrary();

		// create a string object for return parameter info
		tm_string_class_j params = new tm_string_class_j( null );
		
		// set up ioctl command and execute
		MediaControlResult.check(tm_dms_cp_j.tm_dmscp_ioctl_jni( 0, ioctlCmdTxt, 0, params ));
		
		// pass the parameter output
		return ( params.Value != null && params.Value.length() != 0 ) ? params.Value : defaultStr;
	}
	
	/**
	 * An empty command makes no native call and records INVALID_PARAM; otherwise the result is
	 * whether the native call succeeded.
	 */
	@Override
	public boolean ioCtl(final String ioctlCmdTxt)
	{
		boolean success = false;
		loadLibrary();

		if (!TextUtils.isEmpty(ioctlCmdTxt)) {
			// create a string object for return parameter info
			tm_string_class_j params = new tm_string_class_j(null);

			// set up ioctl cmd and executes
			success = MediaControlResult.check(tm_dms_cp_j.tm_dmscp_ioctl_jni(0, ioctlCmdTxt, 0, params));
		} else {
			MediaControlResult.setLastResult(MediaControlResult.INVALID_PARAM);
		}
		return success;
	}

	/**
	 * The timeout is narrowed to int by AsyncHandler.toInt; on failure the handler is released and
	 * null is returned, otherwise the handler's wrapped operation delivers the reply to cb.
	 */
	@Override
	public AsyncOperation ioCtlAsync(final String ioctlCmdTxt, AsyncListener cb, long timeout) {
		loadLibrary();

		IdentityHandler h = new IdentityHandler(cb);
		boolean result = MediaControlResult.check(
				tm_dms_cp_j.tm_dmscp_ioctl_async_jni(0, ioctlCmdTxt, h, AsyncHandler.toInt(timeout), h.getIdHolder()));
		if (result == false)
			h.release();
		return result ? h.wrap() : null;
	}

	/**
	 * Same as ioCtlAsync, but StringToIntHandler turns the reply into an int before the callback
	 * sees it.
	 */
	@Override
	public AsyncOperation ioCtlIntAsync(final String ioctl, AsyncListener callback, long timeout) {
		loadLibrary();

		StringToIntHandler handler = new StringToIntHandler(callback);
		boolean result = MediaControlResult.check(
				tm_dms_cp_j.tm_dmscp_ioctl_async_jni(0, ioctl, handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
		if (result == false)
			handler.release();
		return result ? handler.wrap() : null;
	}

	@Override
	public void removeStateListener(MediaControlStatusListener listener) {
		// Each map is handled on its own; removing the last state listener turns the native state
		// callback off.
		tm_nmc_stateListenerInterface cbRunState = (tm_nmc_stateListenerInterface) mStateListenerMap.remove(listener);
		if (cbRunState != null) {
			tm_nmc_common_j.unregisterStateListener(cbRunState);
			if (mStateListenerMap.isEmpty()) {
				tm_nmc_common_j.disableStateCallback();
			}
		}
		tm_nmc_twonkyLibStatusListenerInterface cbTwonkyLib = (tm_nmc_twonkyLibStatusListenerInterface) mTwonkyLibListenerMap.remove(listener);
		if (cbTwonkyLib != null) {
			tm_nmc_common_j.unregisterTwonkyLibListener(cbTwonkyLib);
		}
	}
	
	@Override
	public boolean restart()
	{
		boolean restarted = false;
		
		// stop blocks until the stopped or error flag is set, then the pause follows before native
		// init runs again.
		stop();

		// pause between stop and start
		ThreadUtils.sleep(5000);
		
		
		synchronized(LOCK)
		{
			// No successful start has saved arguments, so there is nothing to replay.
			if(mSavedSettings == null)
			{
				MediaControlResult.setLastResult(MediaControlResult.POWER_DOWN);
				return false;
			}
			
			// use saved parameters to restart
			String cmdLineArgs = getStartupArgs(mSavedExePath, mSavedSettings); 
			// Cleared so a later stop waits for a fresh notification instead of seeing stale
			// flags.
			mStopped = mRunning = mError = false;

			Log.d(TAG, "restart cmdLineArgs= " + cmdLineArgs);

			boolean bNoServer = true;
			if( mSavedStartServer )
			{
				bNoServer = false;
			}

			mStarted = MediaControlResult.check(tm_nmc_common_j.nativeInit( cmdLineArgs, bNoServer, false ));
			
			Log.d(TAG, "restart nativeInit => " + MediaControlResult.getLastResult());
			
			if( mStarted )
			{
				if (!mStateListenerMap.isEmpty()) 
				{
					// native callback need to be reenabled
					tm_nmc_common_j.enableStateCallback();
				}			
								
				PlatformUtils.instance().startWifiMonitor( mSavedContext );
			}
			else
			{
				// A failed native init sends no stop notification, so the flag is set here to
				// release threads waiting in waitUntilStopped.
				synchronized (mRunStateLock) {
					mStopped = true;
					mRunStateLock.notifyAll();
				}
			}
			restarted = mStarted;
		}
		return restarted;
	}

	@Override
	public boolean start(Object context, MediaControlSettings settings)
	{
		return start( context, settings, null, false );
	}

	@Override
	public boolean startWithServer(Object context, MediaControlSettings settings, LocalServerSettings serverSettings)
	{
		return start( context, settings, serverSettings, true );
	}
	

	/**
	 * Stops NMC and blocks until it reports being stopped or an error occurs.
	 */
	@Override
	public void stop()
	{
		// Native exit runs only when started; contexts are invalidated after it returns, and the
		// wait happens after LOCK is released.
		synchronized(LOCK)
		{
			if( mStarted == true )
			{
				mStarted = false;
				mRunning = false;
				
				Log.d(TAG, "Wifi Monitor Stopped");
				PlatformUtils.instance().stopWifiMonitor();
				
				// native termination
				Log.d(TAG, "nativeExit() called");
				tm_nmc_common_j.nativeExit();
				Log.d(TAG, "nativeExit() returned");
				ContextBaseImpl.invalidateAllContexts();
			}
		}
		
		waitUntilStopped();
	}

	/**
	 * Wait until the UPnP Stack is shut down.
	 */
	private void waitUntilStopped()
	{
		Log.d(TAG, "waitUntilStopped() called");
		
		synchronized (mRunStateLock) {
			// The condition is checked again after every wakeup; interrupts are swallowed, so
			// waiting goes on until a flag is set.
			while (!mStopped && !mError) {
				try {
					mRunStateLock.wait();
				} catch (InterruptedException e) {
					// Continue
				}
			}
		}
		Log.d(TAG, "waitUntilStopped() returning");
	}

}
