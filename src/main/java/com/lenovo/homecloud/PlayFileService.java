/*
 * Runs a FileServer for the service's lifetime: it starts in onCreate, and onDestroy stops, closes
 * and clears its HTTP server list before interrupting it. onBind returns null, so the service is
 * not bound.
 */
package com.lenovo.homecloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.cybergarage.http.HTTPServerList;
import org.cybergarage.utils.FileServer;

public class PlayFileService extends Service {
	private FileServer fileServer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		fileServer = new FileServer();
		fileServer.start();	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		HTTPServerList httpServerList = fileServer.getHttpServerList();
		httpServerList.stop();
		httpServerList.close();
		httpServerList.clear();
		fileServer.interrupt();
	}

}
