/*
 * Keeps proxy settings current by listening for wifi broadcasts. When wifi becomes enabled, a
 * network reaches the connected state, or the configured network list changes,
 * Utils.updateProxyInfo re-reads the settings from the context. When wifi becomes disabled, the
 * settings are cleared by passing null. Static methods register one receiver instance per process.
 */
package com.lenovo.androidp2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.lenovo.androidp2p.tools.Debug;
import com.lenovo.androidp2p.tools.Utils;

public class P2PWifiMonitor extends BroadcastReceiver {
	/**
	 * Action string for changes to the configured network list, added to the filter in
	 * registerWifiMonitor.
	 */
	public static final String CONFIGURED_NETWORKS_CHANGED_ACTION = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";

	private static P2PWifiMonitor mP2PWifiMonitor;

	public static void registerWifiMonitor(Context context) {
		// The class lock makes concurrent first calls register only one receiver; later calls do
		// nothing until unregisterWifiMonitor clears the field.
		synchronized (P2PWifiMonitor.class) {
			if (mP2PWifiMonitor == null) {
				mP2PWifiMonitor = new P2PWifiMonitor();
				IntentFilter mNIFilter = new IntentFilter();
				mNIFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				mNIFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				mNIFilter.addAction(CONFIGURED_NETWORKS_CHANGED_ACTION);
				context.registerReceiver(mP2PWifiMonitor, mNIFilter);
			}
		}
	}

	public static void unregisterWifiMonitor(Context context) {
		if (mP2PWifiMonitor != null) {
			context.unregisterReceiver(mP2PWifiMonitor);
			mP2PWifiMonitor = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			// A missing extra defaults to disabled, which clears the proxy info; the enabling,
			// disabling and unknown states leave it unchanged.
			int wifiDevState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_DISABLED);
			if (wifiDevState == WifiManager.WIFI_STATE_ENABLED) {
				Utils.updateProxyInfo(context);
				Debug.i("Wifi enable : " + Utils.getProxyIP() + " : "
						+ Utils.getProxyPort());
			} else if (wifiDevState == WifiManager.WIFI_STATE_DISABLED) {
				Utils.updateProxyInfo(null);
			}
		} else if (intent.getAction().equals(
				WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			NetworkInfo networkInfo = (NetworkInfo) intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			android.net.NetworkInfo.State state = networkInfo.getState();
			// Only the connected state refreshes; a disconnect leaves the last proxy values in
			// place.
			if (NetworkInfo.State.CONNECTED == state) {
				Utils.updateProxyInfo(context);
				Debug.i("Wif exchange ...." + Utils.getProxyIP() + " : "
						+ Utils.getProxyPort());
			} else if (NetworkInfo.State.DISCONNECTED == state) {
			}
		} else if (intent.getAction().equals(
				CONFIGURED_NETWORKS_CHANGED_ACTION)) {
			Utils.updateProxyInfo(context);
			Debug.i("Wifi config change ...." + Utils.getProxyIP() + " : "
					+ Utils.getProxyPort());
		}
	}
}
