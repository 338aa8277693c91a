/*
 * Starts the media-control library on the device and publishes a local renderer on the network.
 * The constructor runs in a fixed order. initWakeLocks creates the CPU and Wi-Fi locks and
 * initialises the platform utilities and license. startNmc starts the library with a local server,
 * using a user agent built from screen width and network type. initRenderer creates and registers
 * the renderer under a derived UDN and acquires the locks. renderer and udn are static and read
 * through getters; stopNmc tears everything down again.
 */
package com.lenovo.homecloud.browse2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.localserver.LocalServerListener;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaControlSettings;
import com.pv.twonky.mediacontrol.MediaControlStatusListener;
import com.pv.twonky.mediacontrol.impl.PlatformUtils;

import java.io.IOException;
import java.util.EnumSet;
import java.util.UUID;

public class RendererManager implements MediaControlStatusListener{
	
	/**
	 * Static, so each new instance's initRenderer replaces it; stopNmc clears it.
	 */
	private  static LocalRenderer renderer = null;
	/**
	 * UDN the renderer was registered under, set by initRenderer.
	 */
	private  static String udn = null;
	private LocalRenderer.Registration registration;
	private Context context;
	
	private PowerManager.WakeLock wakeLock = null;
	private WifiManager.WifiLock wifiLock = null;
	
	/**
	 * Logs errors only, from every log source; startNmc adds the user agent before starting.
	 */
	private MediaControlSettings settings = new MediaControlSettings(MediaControlSettings.LogLevel.ERRORS,EnumSet.allOf(MediaControlSettings.LogSource.class));
	/**
	 * Set to the session user name plus the device model, e.g. "name MODEL".
	 */
	private String friendlyName = "";
	/**
	 * Attached before a server start; it removes itself once the local server reports it has
	 * started.
	 */
	private LocalServerListener serverListener = new RendererServerListener(this);

	public RendererManager(Context context,boolean usedeviceList)
	{
		this.context = context;
        this.friendlyName = SessionState.getUserName() + " " + android.os.Build.MODEL;
		initWakeLocks();
		startNmc(true);
		initRenderer();
		
	}
	
	public static LocalRenderer getRenderer()
	{
		return renderer;
	}
	
	public static String getUdn()
	{
		return udn;
	}
    
	/**
	 * Builds "Beacon_Android_" plus a resolution tier plus a link tier. For example, a width of
	 * 1280 on Wi-Fi gives "Beacon_Android_1080p_L2.1", and a width of 800 on another network gives
	 * "Beacon_Android_720p_L2".
	 */
	private String buildUserAgent(){


        StringBuilder userAgentString = new StringBuilder("Beacon_Android_");

        //获取屏幕的分辨率，并判断当前分辨率是多少。
        if (((BeaconApplication) context.getApplicationContext()).getScreenWidth() >= 1080 ) {
            userAgentString.append("1080p");
        } else if (((BeaconApplication) context.getApplicationContext()).getScreenWidth() >= 720) {
            userAgentString.append("720p");
        } else {
            userAgentString.append("480p");
        }

        //获取当前的网络信息。
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the type name "WIFI" earns the L2.1 suffix; no active network also falls to L2.
        // Link speed and RSSI are only logged.
        if (activeNetworkInfo != null && activeNetworkInfo.getTypeName().equals("WIFI")) {
            WifiManager wifi_service = (WifiManager) context.getSystemService("wifi");
            WifiInfo wifiInfo = wifi_service.getConnectionInfo();
            FileLog.debug("aaa","getLinkSpeed = " + wifiInfo.getLinkSpeed()) ;
            FileLog.debug("aaa","getRssi = " + wifiInfo.getRssi());

            userAgentString.append("_L2.1");
        } else {
            userAgentString.append("_L2");
        }

        return userAgentString.toString();
    }
	
	/**
	 * Creates the renderer, fills in its registration, sets the UDN from resolveUdn (also kept in
	 * the static udn), marks it public and enables it. It then acquires the locks that
	 * initWakeLocks created.
	 */
	private void initRenderer(){
		renderer = new AndroidRenderer(true,true,context,null);
		registration = renderer.createRegistration();

		registration.setFriendlyName(friendlyName);
		registration.setModelName("ExampleRenderer");
		registration.setModelDescription("Home Media Station");

		String uuid = null;

		uuid = resolveUdn();
		udn = uuid;
		registration.setUdn(uuid);
		registration.setPublic(true);

		registration.enable();

		// The getters return these same fields, so the locks built by initWakeLocks are kept.
		wakeLock = getWakeLock();
		wifiLock = getWifiLock();

		if (renderer != null) {
			if (wakeLock != null) {
				wakeLock.acquire();
			}
			if (wifiLock != null) {
				wifiLock.acquire();
			}
		} else {
			System.out.println("Could not create local renderer");
		}
	}
	
	/**
	 * Picks a seed in order: telephony device id, then Wi-Fi MAC, then a stored UUID, then a new
	 * random UUID saved to preferences so later runs reuse it. The seed's hashCode fills both UUID
	 * halves, so the same seed always yields the same UDN. For example, hash 5 gives
	 * "uuid:00000000-0000-0005-0000-000500000000".
	 */
	private String resolveUdn() {
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo info = wm.getConnectionInfo();
		String uuid = null;

		SharedPrefsHelper.initPreferences(context);
		
		if (tManager.getDeviceId() != null){
			uuid = tManager.getDeviceId();
		} else if (info.getMacAddress() != null) {
			uuid = info.getMacAddress();
		}
		else if(SharedPrefsHelper.getUuid() != null) {
			uuid = SharedPrefsHelper.getUuid();
		}
		else {
			// substring(5) drops the five-character "uuid:" prefix again, so the bare UUID string
			// is what gets stored.
			uuid = "uuid:" + UUID.randomUUID();
			String cutPrefix = uuid.substring(5);
			uuid = cutPrefix;
			SharedPrefsHelper.setUuid(uuid);
			SharedPrefsHelper.commitPreferences();
		}

		uuid = (new UUID(uuid.hashCode(),
				((long) uuid.hashCode() << 32))).toString();
		Log.d("TwonkyInit", "uuid = " + uuid);
		// UUID.toString yields only hex groups, so the prefix is added here.
		if (!uuid.startsWith("uuid:")) {
			return "uuid:" + uuid;
		}

		return uuid;
	}
	
	/**
	 * Creates the partial wake lock and the Wi-Fi lock without acquiring them, using
	 * high-performance Wi-Fi mode on API 12 and above and full mode below. It also initialises
	 * PlatformUtils with the application context and installs the license file; an IOException is
	 * printed and setup continues.
	 */
	public void initWakeLocks() {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"TwonkyKeepCPURunning");
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		int wifiLockMode = WifiManager.WIFI_MODE_FULL;
		if (Build.VERSION.SDK_INT >= 12) {
			wifiLockMode = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
		}
		wifiLock = wifiManager.createWifiLock(wifiLockMode,
				"TwonkyKeepWifiUp");

		PlatformUtils.init((Context) PlatformUtils.instance()
				.hostContext(context.getApplicationContext()));
		try {
			PlatformUtils.instance().installLicense("twonkySampleLicense.zip");
		} catch (IOException e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Sets the user agent, initialises the library with this object as state listener, then either
	 * starts it together with a local server or starts it alone. Any Throwable is logged and
	 * reported as false.
	 */
	public boolean startNmc(boolean createServer){
		
		boolean result = false;
		try {
			Log.i("TwonkyInit","Initializing NMC...");
			settings.setUserAgent(buildUserAgent());
			FileLog.debug("TwonkyInit", "UserAgent: " + settings.getUserAgent());
			
			MediaControl.init(context);			
			MediaControl.addStateListener(this);
			
			// The listener is attached before startWithServer so a start event raised during the
			// call can reach it; it is detached again if the start fails.
			if(createServer){
                MediaControl.getMediaServer().addLocalServerListener(serverListener);
				Log.i("TwonkyInit","MediaControl.startWithServer --S--");
				result = MediaControl.startWithServer(context, settings,null);
				Log.i("TwonkyInit","MediaControl.startWithServer --E--");
				if (result == false) {
					MediaControl.getMediaServer().removeLocalServerListener(serverListener);
				}else if(!MediaControl.getMediaServer().isRunning()){
					Log.i("TwonkyInit", "Waiting for local server to start...");
				}
            }else{
				result = MediaControl.start(this.context,settings);
            }
			Log.i("TwonkyInit","Initializing NMC... end");
			if(!result)
			{
				Log.e("TwonkyInit", "Error initializing NMC: " + MediaControlResult.getLastResult());
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			Log.e("TwonkyInit","Error initializing NMC: " + t);
			result = false;
		}
		return result;
	}
	
	/**
	 * Tears down in reverse: registration, local renderer (clearing the static), held locks,
	 * server listener, then the library. A lock that is not held stays in its field. If stop
	 * throws, removeStateListener is skipped and the error is only logged.
	 */
	public void stopNmc() {
		if ((renderer != null) && (registration != null)) {
			registration.destroy();
			registration = null;
		}
		
		if (null != renderer) {
			LocalRenderer.Factory.destroyLocalRenderer();
			renderer =null;
		}
		
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
			wifiLock = null;
		}

		MediaControl.getMediaServer().removeLocalServerListener(serverListener);
		Log.i("TwonkyInit","Unloading NMC Libraries...");
		try {
			MediaControl.stop();
			MediaControl.removeStateListener(this);
		}
		catch (Throwable t)
		{
			Log.e("TwonkyInit", "Error unloading NMC.");
		}
	}
	
	public PowerManager.WakeLock getWakeLock() {
		return wakeLock;
	}

	public WifiManager.WifiLock getWifiLock() {
		return wifiLock;
	}

	/**
	 * Status callbacks from the library only log; none of them changes state.
	 */
	@Override
	public void onCriticalError(String message) {
		Log.i("TwonkyInit","Critical error: " + message + ".");
		
	}

	@Override
	public void onNetworkConfigurationChanged() {
		Log.i("TwonkyInit","Network configuration changed.");
	}

	@Override
	public void onRestartPending(String message) {
		Log.i("TwonkyInit","Restart pending. Reason: " + message + ".");
	}

	@Override
	public void onRunStateChanged(MediaControl.RunState state) {
		Log.i("TwonkyInit","Run state changed: " + state + ".");
		if(state == MediaControl.RunState.RUNNING)
		{

		}
		
	}
}
