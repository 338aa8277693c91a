/*
 * Pauses and resumes backup and sync as Wi-Fi comes and goes. On each broadcast it acts only when
 * transmissionInWifiFlag is "0" and SessionState.taskService exists. With Wi-Fi connected, it
 * resumes backup or sync when that task reports state 4. Otherwise it pauses any that report state
 * 2.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.homecloud.data.SessionState;

public class WifyReceiver extends BroadcastReceiver {

	/**
	 * True when Wi-Fi is connected, or whenever transmissionInWifiFlag is "1" regardless of Wi-Fi. A
	 * null state gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifiState != null) {
			return wifiState == NetworkInfo.State.CONNECTED ||"1".equals(SessionState.transmissionInWifiFlag);
		} else {
			return false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any value other than "0", including null, makes the receiver return at once. So does a
		// null taskService.
		if (!"0".equals(SessionState.transmissionInWifiFlag) || SessionState.taskService == null) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		// The states 4 and 2 are compared exactly as the task service reports them. pauseAll gets
		// 1 for backup and 2 for sync, and each task is checked separately, so both can change on
		// one broadcast.
		if (wifiState != null && wifiState == NetworkInfo.State.CONNECTED) {
			if (SessionState.taskService.getBackupStatus() == 4) {
				SessionState.taskService.continueBackup();
			}
			if (SessionState.taskService.getSyncState() == 4) {
				SessionState.taskService.continueSync();
			}
		} else {
			if (SessionState.taskService.getBackupStatus() == 2) {
				SessionState.taskService.pauseAll(1);
			}
			if (SessionState.taskService.getSyncState() == 2) {
				SessionState.taskService.pauseAll(2);
			}
		}
	}

}
