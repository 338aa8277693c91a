/*
 * Wraps the caller's connection, which may be null, and publishes the bound service in
 * MusicUtils.service before forwarding each event.
 */
package com.lenovo.homecloud;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.homecloud.data.SharedPrefsHelper;

class ServiceConnectionWrapper implements ServiceConnection {

	ServiceConnection delegate;

	ServiceConnectionWrapper(ServiceConnection serviceConnection) {
		delegate = serviceConnection;
	}

	public void onServiceConnected(ComponentName name, IBinder ibinder) {
		MusicUtils.service = com.lenovo.homecloud.MusicPlaybackServiceStub.asInterface(ibinder);
		try {
			// Applied before the delegate runs, so the delegate sees the saved repeat mode already
			// set.
			MusicUtils.service.setRepeatMode(SharedPrefsHelper.getMusicRepeatMode());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (delegate != null) {
			delegate.onServiceConnected(name, ibinder);
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		if (delegate != null) {
			delegate.onServiceDisconnected(name);
		}
		// Cleared after the delegate runs, so the delegate can still read MusicUtils.service
		// during its callback.
		MusicUtils.service = null;
	}
}
