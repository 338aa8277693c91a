/*
 * Keeps a process-wide registry of local request servers keyed by service id, plus a second map
 * from target port back to service id. It also starts and stops the messaging layer once per run.
 * addServer submits a new server to a cached thread pool and blocks until the server reports its
 * bind result through a shared lock object. getServer resolves a port to its server when accept
 * messages arrive. Every registry method synchronizes on mServiceLists, so the two maps change
 * together.
 */
package com.lenovo.androidp2p;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lenovo.androidp2p.handler.LocalRequestServer;
import com.lenovo.androidp2p.tools.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class P2PInit {
	private static AtomicBoolean isRunning = new AtomicBoolean(false);
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, LocalRequestServer> mServiceLists = new HashMap<Integer, LocalRequestServer>();
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, Integer> mServicePortLists = new HashMap<Integer, Integer>();
	private static ExecutorService mExecutorService = Executors.newCachedThreadPool();

	public static boolean addServer(int serviceId, int targetPort, String remoteDeviceId) {
		boolean ret = false;
		// mServiceLists stays locked across the wait below, so the other registry calls block
		// until the bind result arrives.
		synchronized (mServiceLists) {
			// A serviceId that is already registered returns false and starts nothing. Reusing a
			// targetPort overwrites that port's entry.
			if (!mServiceLists.containsKey(serviceId)) {
				try {
					AddServerLock lock = new AddServerLock();
					// The lock's monitor is held from before the server is submitted until wait
					// releases it. The server thread therefore cannot notify, which needs that
					// monitor, before this thread is waiting.
					synchronized(lock){
						LocalRequestServer mServer = new LocalRequestServer(serviceId, targetPort, lock);
						mServicePortLists.put(targetPort, serviceId);
						mServer.setRemoteDeviceID(remoteDeviceId);
						mServiceLists.put(serviceId, mServer);
						mExecutorService.execute(mServer);
						
						//等待服务的绑定结果
						lock.wait();
					}
					
					ret = lock.ret;
				} catch (Exception e) {
					// Any exception, including an interrupt during wait, returns false.
					ret = false;
				}
				// On failure the server is stopped and unregistered. The port entry is dropped
				// only if it still maps to this service id.
				if (!ret) {
					LocalRequestServer failed = mServiceLists.remove(serviceId);
					if (failed != null) {
						failed.stopRunning();
					}
					if (Integer.valueOf(serviceId).equals(mServicePortLists.get(targetPort))) {
						mServicePortLists.remove(targetPort);
					}
				}
			}
		}
		return ret;
	}

	public static void stopServer(int serviceId) {
		synchronized (mServiceLists) {
			LocalRequestServer mServer = mServiceLists.get(serviceId);
			if(mServer != null){
				mServer.stopRunning();
				mServiceLists.remove(serviceId);
				
				// Only the first port mapped to this service is removed. Breaking right after the
				// remove keeps the iterator from advancing over the modified map.
				for(Map.Entry<Integer, Integer> entry: mServicePortLists.entrySet()){
					int port = entry.getKey();
					int sid = entry.getValue();
					if(sid == serviceId){
						mServicePortLists.remove(port);
						break;
					}
				}
			}
		}
	}
	
	public static void updateDeviceID(int sid, String deviceID){
		synchronized (mServiceLists) {
			LocalRequestServer mServer = mServiceLists.get(sid);
			if(mServer != null){
				mServer.setRemoteDeviceID(deviceID);
			}
		}
	}
	
	public static LocalRequestServer getServer(int port){
		synchronized (mServiceLists) {
		    Integer sid = null;
		    synchronized(mServicePortLists){
		        sid = mServicePortLists.get(port);
		    }
			if(sid != null){
				return mServiceLists.get(sid);
			}
		}
		return null;
	}

	/**
	 * Returns true only when moving from stopped to running; a call while already running does
	 * nothing and returns false.
	 */
	public static boolean start(Context context) {
		boolean ret = false;
		if (!isRunning.get()) {
			isRunning.set(true);
			ret = true;
			
			P2PMsgManager.getInstance().initMeplus(context);
			P2PWifiMonitor.registerWifiMonitor(context);

			Utils.updateRelayConfig(context);
		}
		return ret;
	}
	
	/**
	 * Undoes start, unregistering the Wi-Fi monitor before the message manager is destroyed; does
	 * nothing when not running.
	 */
	public static void stop(Context context){
		if(isRunning.get()){
			isRunning.set(false);
			
			P2PWifiMonitor.unregisterWifiMonitor(context);
			P2PMsgManager.getInstance().destroy();
		}
	}

}
