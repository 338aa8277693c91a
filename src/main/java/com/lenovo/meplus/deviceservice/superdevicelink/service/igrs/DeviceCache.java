/*
 * Keeps an in-memory table of remote devices keyed by device id, each an EnhanceDevice wrapping
 * its SFDeviceInfo. Devices enter through the two addDevice overloads, have their status set to
 * "online" or "offline" in place, pick up peer pid and session id from LeMessage objects, and
 * leave through logoutDevice or clean. init must run first, since it binds the LocalDevice that
 * several methods check or dereference.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.igrs;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceCache {
	private static final String TAG = "DeviceCache1";
	private static DeviceCache instance = null;
	private LogUtils mLog = LogUtils.getLogUtils();
	
	private LocalDevice local;
	/**
	 * ConcurrentHashMap rejects null keys, so a device with a null m_pDeviceId can be neither
	 * stored nor looked up.
	 */
	private Map devices;
	
	private DeviceCache() {
		devices = new ConcurrentHashMap();
	}

	public synchronized static DeviceCache getInstance() {
		if (instance == null) {
			instance = new DeviceCache();
		}
		return instance;
	}
	/**
	 * Inserts a cloud device only when its id is absent, leaving any existing entry untouched;
	 * unlike the other overload it does not check for the local device or for init.
	 */
	public synchronized void addDevice(SFDeviceInfo sdk_dev) {	
		if(!this.devices.containsKey(sdk_dev.m_pDeviceId)){
			EnhanceDevice dev = new EnhanceDevice();			
	    	dev.setDeviceInfo(sdk_dev);	
	    	dev.setCloudDevice(true);
	    	this.devices.put(sdk_dev.m_pDeviceId, dev);
		}
	}
	
	/**
	 * Ignores missing info, calls made before init, and the local device's own id. A known id gets
	 * its refresh flag cleared and its info replaced when SFDeviceInfo.equals reports a change; an
	 * unknown id stores the passed object itself.
	 */
	public synchronized void addDevice(EnhanceDevice dev) {	
    	SFDeviceInfo sdk_dev=dev.getDeviceInfo();
    	
    	if(sdk_dev == null||this.local==null)
    		return;
    	
    	if(sdk_dev.m_pDeviceId.equals(this.local.getDeviceId()))
    		return;
    	
    	EnhanceDevice device = (EnhanceDevice)this.devices.get(sdk_dev.m_pDeviceId);
		
		mLog.printAndSave(TAG,"DeviceCache addDevice: "+sdk_dev.getAliasName()+" "+sdk_dev.getStatus());
				
		if(device!= null){
			device.setRefresh(false);
			
			if(!sdk_dev.equals(device.getDeviceInfo())){
				mLog.printAndSave(TAG,"DeviceCache addDevice store.setDeviceInfo(dev)="+sdk_dev.getStatus());
				device.setDeviceInfo(sdk_dev);
			}	
		}else{
			dev.setRefresh(false);
			
			mLog.printAndSave(TAG,"DeviceCache addDevice MSG_DEVICE_ONLINE: ");	
			this.devices.put(sdk_dev.m_pDeviceId, dev);
		}
		
	}
	public synchronized void clean() {	
		this.devices.clear();
	}
	/**
	 * Marks every entry offline in place without removing any; only entries whose status changes
	 * are logged.
	 */
	public synchronized void deviceOffline() {	
		Iterator it = this.devices.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			EnhanceDevice dev = (EnhanceDevice)e.getValue();
			SFDeviceInfo m_pDeviceInfo =dev.getDeviceInfo();
			
			if(!"offline".equals(m_pDeviceInfo.m_pStatus)){
				m_pDeviceInfo.setStatus("offline");
				mLog.printAndSave(TAG,"deviceOffline "+m_pDeviceInfo.getAliasName()+" "+m_pDeviceInfo.getStatus());
			}
		}

	}
	/**
	 * Same guards as addDevice; an unknown id is ignored, and a known one has its refresh flag
	 * cleared before being marked offline.
	 */
	public synchronized void deviceOffline(EnhanceDevice dev) {	
		SFDeviceInfo sdk_dev=dev.getDeviceInfo();
    	
    	if(sdk_dev == null||this.local==null)
    		return;
    	
    	if(sdk_dev.m_pDeviceId.equals(this.local.getDeviceId()))
    		return;
    	
    	EnhanceDevice device = (EnhanceDevice)this.devices.get(sdk_dev.m_pDeviceId);
		
		if(device==null)
				return;
		
		device.setRefresh(false);
		
		SFDeviceInfo m_pDeviceInfo =device.getDeviceInfo();
		if(!"offline".equals(m_pDeviceInfo.m_pStatus)){
			m_pDeviceInfo.setStatus("offline");
			mLog.printAndSave(TAG,"deviceOffline(EnhanceDevice localDevice) "+m_pDeviceInfo.getAliasName()+" "+m_pDeviceInfo.getStatus());
		}

	}
	public synchronized void deviceOffline(String deviceId) {	
		
		EnhanceDevice dev = (EnhanceDevice) this.devices.get(deviceId);
		if (dev != null) {
			SFDeviceInfo m_pDeviceInfo =dev.getDeviceInfo();
			if(m_pDeviceInfo==null)
				return;
			
			if(!"offline".equals(m_pDeviceInfo.m_pStatus)){
				m_pDeviceInfo.setStatus("offline");
				mLog.printAndSave(TAG,"deviceOffline(String deviceId) "+m_pDeviceInfo.getAliasName()+" "+m_pDeviceInfo.getStatus());
				
				mLog.printAndSave(TAG,"Now check whether xmpp is still online ...");
			}

		}

	}
	public synchronized void deviceOnline(String deviceId) {	
		
		EnhanceDevice dev = (EnhanceDevice) this.devices.get(deviceId);
		if (dev == null)
			return;
		SFDeviceInfo m_pDeviceInfo =dev.getDeviceInfo();
		m_pDeviceInfo.setStatus("online");
	}
	/**
	 * Returns ids whose refresh flag is still set and whose status is not "offline": entries A
	 * (set, online), B (cleared) and C (set, offline) give [A].
	 */
	public synchronized List finishRefresh() {	
		List list = new ArrayList();
		
		Iterator it = this.devices.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			EnhanceDevice dev = (EnhanceDevice) e.getValue();
			
			if(dev.getRefresh()){
				SFDeviceInfo deviceInfo =dev.getDeviceInfo();
				if (!"offline".equals(deviceInfo.m_pStatus)) {
					list.add(deviceInfo.m_pDeviceId);
					mLog.printAndSave(TAG,"finishRefresh : "+deviceInfo.toString());
				} 
			}
		}
		return list;
	}
	/**
	 * Null for an unknown id; otherwise the cached info object itself, so changes made through it
	 * edit the cache.
	 */
	public synchronized SFDeviceInfo getDevice(String deviceId) {	
		return this.devices.get(deviceId)==null?null:((EnhanceDevice)this.devices.get(deviceId)).getDeviceInfo();
	}
	
	/**
	 * Unsynchronized; clears the table and initializes LocalDevice, which the EnhanceDevice
	 * overloads need and which logoutDevice, myself and updateMyself dereference.
	 */
	public void init(Context ctx) {
		devices.clear();
		local=LocalDevice.getInstance();
		local.init(ctx);
		
		mLog.printAndSave(TAG,"init local = "+local);
	}
	public synchronized List listDevices() {	
		List list = new ArrayList();
		Iterator it = devices.values().iterator();
		while (it.hasNext()) {
			EnhanceDevice dev = (EnhanceDevice) it.next();
			list.add(dev.getDeviceInfo());
		}
		return list;
	}
	public List listFriendDevices() {
		return null;
	}
	/**
	 * Drops every entry with the local lenovo id, then blanks that id. Removing during iteration
	 * works because ConcurrentHashMap iterators are weakly consistent.
	 */
	public synchronized void logoutDevice() {
		String lenovoid=local.getLenovoId();
		Iterator it = this.devices.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			EnhanceDevice dev = (EnhanceDevice)e.getValue();
			SFDeviceInfo m_pDeviceInfo =dev.getDeviceInfo();
			if(m_pDeviceInfo.m_pLenovoId.equals(lenovoid)){
				this.devices.remove(m_pDeviceInfo.m_pDeviceId);
				mLog.printAndSave(TAG,"logoutDevice "+m_pDeviceInfo.getAliasName()+" "+m_pDeviceInfo.getStatus());
			}
		}
		local.setLenovoId("");
	}
	public EnhanceDevice myself() {
		return local.getEnhanceDevice();
	}
	/**
	 * Updates only cached devices; unknown or empty ids are not added. Clearing the refresh flag
	 * keeps the device out of finishRefresh.
	 */
	public synchronized void setEnhanceInfo(LeMessage msg) {
		SFDeviceInfo dev=msg.getDeviceInfo();
		if(dev==null)
			return;
		String deviceId = dev.m_pDeviceId;
		if (TextUtils.isEmpty(deviceId))
			return;
		EnhanceDevice device = (EnhanceDevice) this.devices.get(deviceId);
		if (device != null) {
			mLog.printAndSave(TAG,"DeviceCache addDevice: "+device.getDeviceInfo().getAliasName()+" "+device.getDeviceInfo().getStatus());
					
			device.setRefresh(false);
			device.setPid(msg.getFromPid());
			device.setSessionId(msg.getSessionId());
		}	
	}
	/**
	 * Delegates to LocalDevice.refresh, which uses the context saved by init.
	 */
	public void updateMyself(Context ctx) {
		local.refresh();
	}
	
}
