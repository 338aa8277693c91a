/*
 * Calls initSdk on the activity when the device discovery service reports ready, so SDK setup
 * waits for that callback. The security, sync and web server ready callbacks change nothing here.
 */
package com.lenovo.homecloud;

import android.util.Log;

import com.lenovo.meplus.deviceservice.MeplusRuntime.IMeplusServiceReadyListener;

final class MeplusServiceListener implements IMeplusServiceReadyListener {

	final FindDeviceActivity activity;

	MeplusServiceListener(FindDeviceActivity findDeviceActivity) {
		this.activity = findDeviceActivity;
	}

	@Override
	public void onDeviceDiscoveryServiceReady() {
		Log.i("FindDeviceActivity", "onDeviceDiscoveryServiceReady()...");
		this.activity.initSdk();
	}

	@Override
	public void onSecurityServiceReady() {
	}

	@Override
	public void onSyncServiceReady() {
	}

	@Override
	public void onWebServerServiceReady() {
	}
}
