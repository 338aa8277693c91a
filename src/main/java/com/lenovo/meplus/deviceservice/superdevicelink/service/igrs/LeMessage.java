/*
 * Mutable carrier for one incoming message: sender device info, device id, session id, sender pid,
 * body, type and version, each a plain field with a getter and setter. DeviceCache.setEnhanceInfo
 * reads the device info, sender pid and session id to update a cached device.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.igrs;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;

public class LeMessage {
	private SFDeviceInfo mDeviceInfo;
	private String mDeviceId;
	/**
	 * Zero unless setSessionId is called.
	 */
	private long mSessionID;
	private String mFromPid;
	private String mMessage;
	private String mMessageType;
	private String mVersion;

	public String getDeviceId() {
		return this.mDeviceId;
	}
	public SFDeviceInfo getDeviceInfo() {
		return this.mDeviceInfo;
	}
	public String getFromPid() {
		return this.mFromPid;
	}
	public String getMessage() {
		return this.mMessage;
	}
	public String getMessageType() {
		return this.mMessageType;
	}
	public long getSessionId() {
		return this.mSessionID;
	}
	public String getVersion() {
		return this.mVersion;
	}
	public void setDeviceId(String DeviceId) {
		this.mDeviceId = DeviceId;
	}
	public void setDeviceInfo(SFDeviceInfo DeviceInfo) {
		this.mDeviceInfo = DeviceInfo;
	}
	public void setFromPid(String FromPid) {
		this.mFromPid = FromPid;
	}
	public void setMessage(String Message) {
		this.mMessage = Message;
	}
	public void setMessageType(String MessageType) {
		this.mMessageType = MessageType;
	}
	public void setSessionId(long SessionId) {
		this.mSessionID = SessionId;
	}
	public void setVersion(String Version) {
		this.mVersion = Version;
	}

}
