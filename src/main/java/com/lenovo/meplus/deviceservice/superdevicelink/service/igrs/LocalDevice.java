/*
 * Singleton describing this device: init stores the context and takes the IP address and an
 * EnhanceDevice from SFUtils, and refresh re-reads both. Services registered here are kept in a
 * list as well as on the current SFDeviceInfo, so refresh can carry them over to the new one. The
 * getters dereference the device, so init must run first.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.igrs;

import android.content.Context;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public class LocalDevice {
	private static LocalDevice instance = null;	
	private Context ctx;
	private EnhanceDevice device;	
	private String ipAddress;
	/**
	 * Static lock guarding the services list; registration on the SFDeviceInfo itself happens
	 * outside it.
	 */
	private static ReentrantLock lock;
	private ArrayList services;
	
	static {
		lock = new ReentrantLock();
	}

	private LocalDevice() {
		this.services = new ArrayList();
	}
	
	public static synchronized LocalDevice getInstance() {
		if (instance == null) {
			instance = new LocalDevice();
		}
		return instance;
	}
	
	public SFDeviceInfo getDevice() {
		return this.device.getDeviceInfo();
	}
	
	public String getDeviceId() {
		return this.device.getDeviceInfo().m_pDeviceId;
	}	
	public EnhanceDevice getEnhanceDevice() {
		return this.device;
	}
	public String getIpAddress() {
		return this.ipAddress;
	}
	
	public String getLenovoId() {
		return this.device.getDeviceInfo().m_pLenovoId;
	}
	
	public void init(Context ctx) {
		this.ctx = ctx;
		this.ipAddress = SFUtils.getActiveNetWorkAddress(ctx);
		this.device = SFUtils.getDeviceInfo(ctx);
	}
	/**
	 * Captures the old info before replacing the device so its services can be moved off it; when
	 * no active network address is found, nothing is moved and the new info starts without them.
	 */
	public void refresh() {
		SFDeviceInfo old_dev = this.device.getDeviceInfo();
		this.device = SFUtils.getDeviceInfo(this.ctx);
    	SFDeviceInfo curr_dev=this.device.getDeviceInfo();
		
		this.ipAddress = SFUtils.getActiveNetWorkAddress(this.ctx);		
		
		if (this.ipAddress != null) {
			lock.lock();
			try {
				// move the registered services from the old device info to the new one
				Iterator it = this.services.iterator();
				while (it.hasNext()) {
					SFServiceInfo svc = (SFServiceInfo) it.next();
					curr_dev.registerService(svc);
					old_dev.unregisterService(svc);
				}
			} finally {
				lock.unlock();
			}
		}
	}
	
	/**
	 * Records the service in the list first, then registers it on whichever device info is
	 * current.
	 */
	public void registerService(SFServiceInfo svc) {
		lock.lock();
		try {
			this.services.add(svc);
		} finally {
			lock.unlock();
		}
		this.device.getDeviceInfo().registerService(svc);
	}
	
	public void setLenovoId(String lenovoid) {
		this.device.getDeviceInfo().m_pLenovoId = lenovoid;
	}
	
	public void unregisterService(SFServiceInfo svc) {
		lock.lock();
		try {
			this.services.remove(svc);
		} finally {
			lock.unlock();
		}
		this.device.getDeviceInfo().unregisterService(svc);
	}
}
