/*
 * Keeps one XMPP session alive with the Smack library, choosing for each attempt between a direct
 * socket connection and a BOSH (HTTP binding) connection. doConnect stores the settings, builds
 * both Smack configurations, registers the inner broadcast receiver and hands control to it. The
 * receiver runs each attempt on a background daemon thread that calls tryToConnect, which
 * connects, registers this object as connection listener and logs in. Each stage is reported
 * through the registered SFLoginCallback. When a connect or login fails, an AlarmManager broadcast
 * is scheduled to trigger the next attempt, with delays that depend on the attempt count, while
 * screen-on and connection errors start the count over. destroy tears down the connection,
 * receiver, alarm and wake lock.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Proxy;
import android.os.PowerManager;
import android.util.Log;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFLoginCallback;

import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.proxy.ProxyInfo;
import org.jivesoftware.smack.proxy.ProxyInfo.ProxyType;
import org.jivesoftware.smack.util.StringUtils;

public class Smackable implements ConnectionListener{
    /**
     * Status codes passed to SFLoginCallback.xmppLoginStatusCB: CONNECTED once a transport is open
     * and AUTHENED after a successful login.
     */
    private static final  int CONNECTED = 1;
    private static final int AUTHENED = 0;
	private static final String TAG = "Smackable1";
	/**
	 * Divisor that chooses the transport in tryToConnect: an even attempt index uses the direct
	 * socket and an odd one uses BOSH, so the two alternate.
	 */
	private static final int TryThreshold = 2;
	/**
	 * Failure codes for the same callback: settings that could not be built, a rejected login, and
	 * a failed connect.
	 */
	private static final  int ERROR_CONFIG = 30001;
	private static final int ERROR_AUTH = 30002;
	private static final int ERROR_CONNECT = 30003;
	private Context mContext;
	private ReconnectAlarmReceiver mReconnectReceiver;
	private RosterListener mRosterListener;
	private Roster mRoster;
	private ConnectionConfiguration mSocketConfig;
	private BOSHConfiguration mBoshConfig;
	private XmppConfiguration mConfig;
	private BOSHConnection mBOSHConnection;
	private XMPPConnection mXMPPConnection;
	/**
	 * The connection in use, pointing at either mXMPPConnection or mBOSHConnection; those two
	 * objects are kept and reused across attempts, while disconnect clears only this one.
	 */
	private Connection mConnection;
	final LogUtils mLogWrite=LogUtils.getLogUtils();
	private SFLoginCallback loginCB;

	public Smackable(Context context) {
		mContext=context;
	}
	public boolean isConnected() {
		return mConnection != null && mConnection.isConnected();
	}
	public boolean isAuthenticated() {
		return mConnection != null && mConnection.isConnected()
			&& mConnection.isAuthenticated();
	}
	public String getUser() {
		return mConnection != null ? mConnection.getUser() : null;
	}
	public void notifyConnectionStatus(String status) {
	}
	public void sendNotAuthIntent(){
	}
	/**
	 * 
	 * get XMPP Connection .
	 */
	public Connection getConnection() {
		return mConnection;
	}

	/**
	 * Registers one receiver for the reconnect alarm and three system broadcasts, then binds it to
	 * this object. The null check makes repeated doConnect calls register only once, and
	 * receiverIsRegister tells destroy that there is something to unregister.
	 */
	private void InitReceiver(){
		if(mReconnectReceiver==null){
			mReconnectReceiver = new ReconnectAlarmReceiver();
			mContext.registerReceiver(mReconnectReceiver,
					new IntentFilter(ReconnectAlarmReceiver.ACTION_LUMS_RECONNECT_ALARM));
			mContext.registerReceiver(mReconnectReceiver,
					new IntentFilter(ReconnectAlarmReceiver.ACTION_SCREEN_OFF));
			mContext.registerReceiver(mReconnectReceiver,
					new IntentFilter(ReconnectAlarmReceiver.ACTION_SCREEN_ON));
			mContext.registerReceiver(mReconnectReceiver,
					new IntentFilter(ReconnectAlarmReceiver.ACTION_CONNECTIVITY_CHANGE));
			mReconnectReceiver.initialize(mContext,this);
			receiverIsRegister = true;
		}
	}

	/**
	 * Builds the BOSH settings against the "/http-bind/" path on the BOSH port. When the system
	 * reports both a proxy host and a port other than -1, requests go through an HTTP ProxyInfo;
	 * otherwise they go direct. SASL is off and compression is on. A null config gives null.
	 */
	private BOSHConfiguration getBOSHConfig(XmppConfiguration config) {
		BOSHConfiguration bc = null;
		if (config != null) {
			String proxy = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			if (proxy != null && port != -1) {
				Log.d("Smackable1", "BOSH use proxy connection: "
						+ proxy + ":" + port);
				ProxyInfo pi = new ProxyInfo(ProxyType.HTTP, proxy, port,
						null, null);
				bc = new BOSHConfiguration(false, config.getHost(),
						config.getBoshPort(), "/http-bind/", pi,
						config.getDomain());
			} else {
				bc = new BOSHConfiguration(false, config.getHost(),
						config.getBoshPort(), "/http-bind/",
						config.getDomain());
			}
			bc.setSASLAuthenticationEnabled(false);
			bc.setCompressionEnabled(true);
			bc.setDebuggerEnabled(true);
			return bc;
		}
		return null;
	}

	/**
	 * Direct socket settings from host, port and domain; unlike BOSH, compression stays off. A
	 * null config gives null, which tryToConnect reports as ERROR_CONFIG.
	 */
	private ConnectionConfiguration getSocketConfig(XmppConfiguration config) {
		ConnectionConfiguration cc = null;
		if (config != null) {
			cc = new ConnectionConfiguration(config.getHost(), config.getPort(),
					config.getDomain());
			cc.setSASLAuthenticationEnabled(false);
			cc.setCompressionEnabled(false);
			cc.setDebuggerEnabled(true);
		}
		return cc;
	}
	/**
	 * One connection attempt, run on the receiver's thread. n (0 to 5 from the receiver) chooses
	 * the transport and count, the receiver's attempt total, chooses the retry delay. On success
	 * it listens on the connection and logs in; on failure it schedules the next alarm.
	 */
	final void tryToConnect(int n, int count) {
		mLogWrite.printAndSave(TAG ,"n = "+n+" count = "+ count);
		if (n < 0) {
			mLogWrite.printAndSave(TAG ,"connect Must be interrupt, set to 0");
			n = 0;
		}
		if (isAuthenticated()) {
			mLogWrite.printAndSave(TAG , "No need to call tryToConnect: isAuthenticated");
			return;
		}
		// Both configurations are required because the transport is chosen only further down.
		if (mSocketConfig == null || mBoshConfig == null) {
			mLogWrite.printAndSave(TAG , "tryToConnect: mSocketConfig is null");
			loginCB.xmppLoginStatusCB(ERROR_CONFIG);
			return;
		}

		// try to disconnect previous connection if exists
		disconnect();
		// even n uses a direct connection, odd n uses BOSH
		String proxy = android.net.Proxy.getDefaultHost();
		// With a system proxy set, an even n is raised to the next odd value, so every attempt
		// uses BOSH, whose configuration carries the proxy; for example n=2 becomes 3.
		if (proxy != null) {
			mLogWrite.printAndSave(TAG , "Android Has Proxy:"+proxy);
			if(0==n%TryThreshold) n++;	//force use BOSH
		}
		mLogWrite.printAndSave(TAG , "tryToConnect: attempts=" + n);
		if (0 == n % TryThreshold) {
			try {
				mLogWrite.printAndSave(TAG ,"try to use direct connection: "
						+ mSocketConfig.getHost() + ":"
						+ mSocketConfig.getPort());
				mLogWrite.printAndSave(TAG , "XMPPConnect  host="
							+ mSocketConfig.getHost() + "   domain="
							+ mSocketConfig.getServiceName()
							+ "   port="
							+ mSocketConfig.getPort());
				// The Smack object is created once and reconnected on later direct attempts; the
				// disconnect call above only closed it.
				if (mXMPPConnection == null) {
					mXMPPConnection = new XMPPConnection(mSocketConfig);
				}
				mXMPPConnection.connect();
				mConnection = mXMPPConnection;
				mLogWrite.printAndSave(TAG , "**************XMPP Connected**************");
				loginCB.xmppLoginStatusCB(CONNECTED);
			} catch (Exception e) {
				mLogWrite.printAndSave(TAG , "**************XMPP connect failed!!!!!*********"+e.getMessage());
				loginCB.xmppLoginStatusCB(ERROR_CONNECT);
			}
		} else {
			try {
				mLogWrite.printAndSave(TAG 
						,"try to use BOSH connection: " + mBoshConfig.getHost()
								+ ":" + mBoshConfig.getPort());
				if (mBOSHConnection == null) {
					mBOSHConnection = new BOSHConnection(mBoshConfig);
				}
				mBOSHConnection.connect();
				mConnection = mBOSHConnection;
				mLogWrite.printAndSave(TAG , "**************BOSH Connected***************");
				loginCB.xmppLoginStatusCB(CONNECTED);
			} catch (Exception e) {
				mLogWrite.printAndSave(TAG , "**************BOSH connection information is ********"+e.getMessage());
				// Smack reports an already open BOSH session with this exact message; it is
				// treated as success, so the existing session goes on to login.
				if("Already connected to a server.".equals(e.getMessage())){
					mConnection = mBOSHConnection;
					mLogWrite.printAndSave(TAG , "**************BOSH already Connected***************");
					loginCB.xmppLoginStatusCB(CONNECTED);
				}else{
					loginCB.xmppLoginStatusCB(ERROR_CONNECT);
				}
			}
		}
		if (mConnection != null && mConnection.isConnected()) {
			// Removing before adding keeps this listener from being registered twice on a reused
			// connection object.
			mConnection.removeConnectionListener(this);
			mConnection.addConnectionListener(this);
			tryToLogin();
		} else if (mReconnectReceiver != null) {
			// For the first three attempts the next alarm fires after 100 ms. From the fourth on,
			// startAlarmService(0) uses getAttemptInterval: attempt 5 waits 3 s and attempt 6
			// waits 60 s.
			if (count < 4) {
				mLogWrite.printAndSave(TAG ,"**************FAST MODE: " + count);
					mReconnectReceiver.startAlarmService(100);
			} else {
					mReconnectReceiver.startAlarmService(0);
			}
		}
	}
	/**
	 * Logs in on an already connected mConnection and reports AUTHENED or ERROR_AUTH. If the
	 * connection is missing or dropped, another attempt is scheduled at the interval delay
	 * instead.
	 */
	private void tryToLogin() {
		mLogWrite.printAndSave(TAG , "tryToLogin");
		if (mConnection == null) {
				mReconnectReceiver.startAlarmService(0);
			return;
		} else if (!mConnection.isConnected()) {
				mReconnectReceiver.startAlarmService(0);
			return;
		}
		else if (!mConnection.isAuthenticated()) {
			try {
				mLogWrite.printAndSave(TAG , "tryToLogin User:" + mConfig.getUser()
						+ " Resource:"
						+ mConfig.getResource());
				// The resource is XML-escaped before it is sent in the stream.
				mConnection.login(mConfig.getUser(), mConfig.getPwd(),
						StringUtils.escapeForXML(mConfig.getResource()));
				mLogWrite.printAndSave(TAG , "**************Authen Success!**************");
				loginCB.xmppLoginStatusCB(AUTHENED);
			} catch (Exception e) {
				mLogWrite.printAndSave(TAG , "**************Authen Failed!!!!!!!**********"+e.getMessage());
				loginCB.xmppLoginStatusCB(ERROR_AUTH);
				String loginError = e.toString();
				// A failure whose text contains not-authorized also calls sendNotAuthIntent, which
				// is empty here; every login failure still schedules a retry.
				if(loginError != null && loginError.contains("not-authorized")){
					mLogWrite.printAndSave(TAG , "**************Authen not-authorized!**************");
					sendNotAuthIntent();
				}
					mReconnectReceiver.startAlarmService(0);
			}
		}
		if (isAuthenticated()) {
			reconnectionSuccessful();
		}
	}
	public void activeReconnection() {
		activeFlag = true;
	}
	@Override
	public void connectionClosed() {
	}
	@Override
	public void connectionClosedOnError(Exception e) {
		// On an unexpected close, the receiver resets its attempt count to zero and starts a fresh
		// cycle, so the 100 ms fast retries apply again.
		mLogWrite.printAndSave(TAG , "connectionClosedOnError"+e.getMessage());
			if (mReconnectReceiver != null) {
				mLogWrite
						.printAndSave(TAG , "Smack connectionClosedOnError, [reconnecting...]");
				mReconnectReceiver.doConnect();
			}
	}

	private boolean activeFlag = false;
	private boolean receiverIsRegister = false;
	/**
	 * Closes the connection and then, once only because of receiverIsRegister, unregisters the
	 * receiver for all four actions. It also stops the receiver's alarm, thread and wake lock and
	 * drops both Smack connection objects, so a later doConnect builds new ones.
	 */
	public void destroy() {
		disconnect();
		mLogWrite.printAndSave(TAG , "handleDestroyReceiver");
		// Unregister context receiver
		if (receiverIsRegister) {
			receiverIsRegister = false;
			if (mReconnectReceiver != null) {
				mContext.unregisterReceiver(mReconnectReceiver);
				mReconnectReceiver.destroy();
				mReconnectReceiver = null;
			}
			// unregister mRosterListener
			if (mRoster != null)
				mRoster.removeRosterListener(mRosterListener);
			if (mXMPPConnection != null) {
				mXMPPConnection.disconnect();
				mXMPPConnection = null;
			}
			if (mBOSHConnection != null) {
				mBOSHConnection.disconnect();
				mBOSHConnection = null;
			}
		}
	}

	/**
	 * The listener is removed before closing, so this deliberate close is not reported through
	 * connectionClosedOnError and starts no reconnect. Exceptions are logged and swallowed; if
	 * disconnect throws, mConnection stays set.
	 */
	public void disconnect() {
		try {
			if (mConnection != null) {
				mConnection.removeConnectionListener(this);
				mLogWrite.printAndSave(TAG , "XMPP Disconnecting");
				mConnection.disconnect();
				mConnection = null;
				mLogWrite.printAndSave(TAG , "XMPP Disconnected");
			}
		} catch (Exception e) {
			mLogWrite.printAndSave(TAG , "XMPP Disconnect Error");
			e.printStackTrace();
		}
	}
	/**
	 * Initialises Smack's Android support, registers the receiver and rebuilds both configurations
	 * from config under the object lock. If not yet logged in, it starts a new attempt cycle with
	 * the count at zero. The attempt runs on the receiver's thread, so results arrive later
	 * through the callback.
	 */
	public void doConnect(XmppConfiguration config){
		mLogWrite.printAndSave(TAG , "public void doConnect(XmppConfiguration config)");
		SmackAndroid.init(mContext);
		InitReceiver();
		synchronized (this) {
			mConfig = config;
			mSocketConfig = getSocketConfig(mConfig);
			mBoshConfig = getBOSHConfig(mConfig);
		}
		if (isAuthenticated()) {
			mLogWrite.printAndSave(TAG , "doConnect: isAuthenticated");
		} else {
			synchronized (this) {
				if (mReconnectReceiver != null) {
					mReconnectReceiver.doConnect();
				}
			}
		}
	}
	public void inactiveReconnection() {
		activeFlag = false;
	}
	@Override
	public void reconnectingIn(int seconds) {
	}
	@Override
	public void reconnectionFailed(Exception e) {
	}
	@Override
	public void reconnectionSuccessful() {
        if(!isAuthenticated())
        	return ;
	}
	/**
	 * Must be called before doConnect, since every attempt reports through loginCB without a null
	 * check.
	 */
	public void registerLoginCB(SFLoginCallback cb){
		loginCB = cb;
	}

	/**
	 * Drives the retry cycle. It owns the alarm, the wake lock and at most one running
	 * reconnection thread, and reacts to alarm and screen broadcasts.
	 */
	public class ReconnectAlarmReceiver extends BroadcastReceiver {

		private static final String TAG = "Smackable";

		private static final String ACTION_LUMS_RECONNECT_ALARM = "com.lenovo.lums.print.action.LUMS_RECONNECT_ALARM";
		private static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
		private static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
		private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

		private AlarmManager mAlarmManager;
		private PendingIntent mPendingIntent;
		private PowerManager.WakeLock mWakeLock;
		private PowerManager mPowerManager;
		private Context mContext;
		private Thread reconnectionThread;
		/**
		 * Attempts since the last reset, raised only when a new thread starts. It maps to the
		 * transport index as (mAttempts - 1) % 6, so attempt 7 gives n=0 and uses the direct
		 * socket again.
		 */
		int mAttempts = 0;
		Smackable smackable;
		/**
		 * Wake locks are taken only while the screen is off, so the CPU stays awake during an
		 * attempt.
		 */
		private boolean mScreenOff = false;

		public ReconnectAlarmReceiver() {
		}

		final void acquireWakeLock() {
			if (mWakeLock != null && mScreenOff) {
				mWakeLock.acquire();
			}
		}

		/**
		 * Seconds until the next alarm when startAlarmService gets 0. Every sixth attempt waits 60
		 * s, or 300 s once mAttempts/6 exceeds 3, and all other attempts wait 3 s. For example, 5
		 * gives 3, 6 gives 60, 18 gives 60, 24 gives 300 and 25 gives 3. A non-positive count is
		 * reset to 0 and gives 3.
		 */
		private int getAttemptInterval() {
			if (mAttempts <= 0) {
				mAttempts = 0;
				return 3;
			}
			int i = mAttempts / 6, j = 3;
			if (mAttempts % 6 == 0)
				j = i > 3 ? 300 : 60;
			return j;
		}

		/**
		 * Attempts are allowed only while a Smackable is bound and not authenticated; an unbound
		 * receiver refuses and logs.
		 */
		final boolean isReconnectionAllowed() {
			if (smackable == null) {
				mLogWrite.printAndSave(TAG,
						"^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^smackable is null");
			} else if (!smackable.isAuthenticated()) {
				return true;
			}
			return false;
		}

		/**
		 * The lock is not reference counted (see initialize), so one release ends any number of
		 * acquires.
		 */
		final void releaseWakeLock() {
			if (mWakeLock != null) {
				mWakeLock.release();
			}
		}

		/**
		 * Called by doConnect and by the alarm. If the session is already authenticated, the
		 * pending alarm is cancelled and the cycle ends. A new daemon thread starts only when no
		 * attempt is running; a trigger that arrives mid-attempt is dropped, and the running
		 * attempt's own rescheduling keeps the cycle going.
		 */
		private void tryToConnect() {
			mLogWrite.printAndSave(TAG, "tryToConnect...");
			if (!isReconnectionAllowed()) {
				cancelAlarmService();
				return;
			}
			if (reconnectionThread == null || !reconnectionThread.isAlive()) {
				mAttempts++;
				reconnectionThread = new Thread() {
					@Override
					public void run() {
						acquireWakeLock();
						try {
							// Checked again on the thread, because the session may have logged in
							// between start and run.
							if (isReconnectionAllowed()) {
								mLogWrite.printAndSave(TAG, "tryToConnect mAttempts="
										+ mAttempts);
								smackable.tryToConnect((mAttempts - 1) % 6,
										mAttempts);
							}
						} catch (Exception e) {
							mLogWrite.printAndSave(TAG, "tryToConnect Failed..."+e.getMessage());
						} finally {
							releaseWakeLock();
						}
					}
				};
				reconnectionThread.setName("Lums Reconnection Manager");
				reconnectionThread.setDaemon(true);
				reconnectionThread.start();
			}
		}

		public void cancelAlarmService() {
			if (mAlarmManager != null)
				mAlarmManager.cancel(mPendingIntent);
		}

		/**
		 * Stops the cycle and clears the system handles; afterwards startAlarmService and the wake
		 * lock methods do nothing because of their null checks.
		 */
		public void destroy() {
			mLogWrite.printAndSave(TAG, "destroy...");
			cancelAlarmService();
			interruptThread();
			releaseWakeLock();
			mAttempts = 0;
			mPowerManager = null;
			mWakeLock = null;
			mAlarmManager = null;
			mPendingIntent = null;
		}

		/**
		 * Resets the count so the fast retries and the direct-first order start over.
		 */
		public void doConnect() {
			mAttempts = 0;
			tryToConnect();
		}

		/**
		 * A null context leaves the receiver unbound, so isReconnectionAllowed refuses every
		 * attempt. The PendingIntent uses a fixed request code with FLAG_UPDATE_CURRENT, so only
		 * one reconnect alarm exists and cancelAlarmService matches it.
		 */
		public void initialize(final Context context, Smackable smack) {
			if (context != null) {
				mContext = context;
				smackable = smack;
				mAttempts = 0;

				mPowerManager = (PowerManager) mContext
						.getSystemService(Context.POWER_SERVICE);
				mWakeLock = mPowerManager.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "Smackable");
				mWakeLock.setReferenceCounted(false);
				mAlarmManager = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(ACTION_LUMS_RECONNECT_ALARM);
				mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}

		/**
		 * Clearing the reference lets the next tryToConnect start a new thread at once, even if
		 * the old one is still finishing.
		 */
		public void interruptThread() {
			if (reconnectionThread != null && reconnectionThread.isAlive()) {
				mLogWrite.printAndSave(TAG, "interruptThread...");
				reconnectionThread.interrupt();
				reconnectionThread = null;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				mLogWrite.printAndSave(TAG, "onReceive action=" + action);
				if (ACTION_SCREEN_OFF.equals(action)) {
					mScreenOff = true;
				} else if (ACTION_SCREEN_ON.equals(action)) {
					mScreenOff = false;
					if (isReconnectionAllowed()
							&& (reconnectionThread == null || !reconnectionThread.isAlive())) {
						mLogWrite
								.printAndSave(TAG,
										"ACTION_SCREEN_ON and the connection broke, [reconnecting...]");
						cancelAlarmService();
						interruptThread();
						doConnect();
					}
				} else if (ACTION_LUMS_RECONNECT_ALARM.equals(action)) {
					mLogWrite.printAndSave(TAG, "ACTION_LUMS_RECONNECT_ALARM [reconnecting...]");
					tryToConnect();
				}
			}

		}

		/**
		 * alarmTime is in milliseconds, and 0 means use getAttemptInterval: 60 at mAttempts 6
		 * gives 60000 ms. Any earlier alarm is cancelled first, and RTC_WAKEUP wakes the device
		 * when this one fires, so the wake lock is released.
		 */
		public void startAlarmService(long alarmTime) {
			if (alarmTime == 0) {
				int t = getAttemptInterval();
				alarmTime = t * 1000;
			}
			mLogWrite.printAndSave(TAG, "startAlarmService delay=" + alarmTime);

			cancelAlarmService();

			if (mAlarmManager != null) {
				mLogWrite.printAndSave(TAG, "mAlarmManager.set delay=" + alarmTime);
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, System
						.currentTimeMillis()
						+ alarmTime, mPendingIntent);
			}
			releaseWakeLock();
		}
	}
}
