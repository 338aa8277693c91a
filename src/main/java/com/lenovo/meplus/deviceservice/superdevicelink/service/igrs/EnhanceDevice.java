/*
 * Wraps one device's SFDeviceInfo together with connection data (peer pid, IP, token, password,
 * session id), two flags that DeviceCache reads, and descriptive hardware and software fields
 * exposed through plain getters and setters. It is Parcelable, but only the device info, the
 * connection data and the two flags cross a Parcel; writeToParcel and the Parcel constructor must
 * keep the same field order, and the descriptive fields come back at their Java defaults.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.igrs;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;

public class EnhanceDevice implements Parcelable{
	private int channel;
	private String clientVersion;
	private String deviceBrand;
	private String deviceIdType;
	private String deviceManufacturer;
	private boolean hasRoot;
	private boolean hasSd;
	private boolean hasSim;
	private int horizontalResolution;
	private boolean isLenovo;
	private String lang;
	private String os;
	private String osVersion;
	private String packageName;
	private int sdkVersion;
	private int verticalResolution;
	private int dpi;
	/**
	 * The no-argument constructor fills this with an empty SFDeviceInfo, so a fresh instance
	 * returns non-null from getDeviceInfo.
	 */
	private SFDeviceInfo mDdeviceInfo;
	private String mPid;//对方PID
	private String mIP;
	private String mToken;
	private String mPassword;	
	/**
	 * Zero until set; DeviceCache.setEnhanceInfo copies it from an incoming LeMessage.
	 */
	private long mSessionID;	
	/**
	 * Cleared by DeviceCache when the device reports in; DeviceCache.finishRefresh lists only
	 * entries whose flag is still set.
	 */
	private boolean bRefresh;  
	/**
	 * True for entries DeviceCache creates from a bare SFDeviceInfo.
	 */
	private boolean isCloudDevice; 

	public EnhanceDevice(){
		mDdeviceInfo=new SFDeviceInfo();
		mSessionID=0;
		bRefresh=false;
		isCloudDevice=false;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, since a mismatch would shift
	 * every later value. Booleans arrive as ints, so any nonzero value means true.
	 */
	public EnhanceDevice(Parcel in){
		 this.mDdeviceInfo = in.readParcelable(SFDeviceInfo.class.getClassLoader()); 
		 this.mPid = in.readString();
		 this.mIP = in.readString();
		 this.mToken = in.readString();
		 this.mPassword = in.readString();
		 this.mSessionID = in.readLong();
		 this.bRefresh=(in.readInt()==0)?false:true;
		 this.isCloudDevice=(in.readInt()==0)?false:true;
	}
	
	/**
	 * Zero: the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getChannel() {
		return channel;
	}

	public String getClientVersion() {
		return clientVersion;
	}
	public String getDeviceBrand() {
		return deviceBrand;
	}
	public String getDeviceIdType() {
		return deviceIdType;
	}
	/**
	 * Returns the held object itself, so status changes that DeviceCache makes through it edit
	 * this device in place.
	 */
	public SFDeviceInfo getDeviceInfo() {
		return this.mDdeviceInfo;
	}
	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}
	public int getDpi() {
		return dpi;
	}
	public int getHorizontalResolution() {
		return horizontalResolution;
	}
	public String getIP() {
		return this.mIP;
	}
	public String getLang() {
		return lang;
	}
	public String getOs() {
		return os;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getPassword() {
		return this.mPassword;
	}
	public String getPid() {
		return this.mPid;
	}
	public boolean getRefresh() {
		return this.bRefresh;
	}
	public int getSdkVersion() {
		return sdkVersion;
	}
	public long getSessionId() {
		return this.mSessionID;
	}
	public String getToken() {
		return this.mToken;
	}
	public int getVerticalResolution() {
		return verticalResolution;
	}
	public boolean hasRoot() {
		return hasRoot;
	}
	public boolean hasSd() {
		return hasSd;
	}
	public boolean hasSim() {
		return hasSim;
	}
	public boolean isCloudDevice() {
		return this.isCloudDevice;
	}
	
	public boolean isLenovo() {
		return isLenovo;
	}
	
	public void setChannel(int Channel) {
		this.channel = Channel;
	}
	public void setClientVersion(String ClientVersion) {
		this.clientVersion = ClientVersion;
	}
	public void setCloudDevice(boolean isCloudDevice) {
		this.isCloudDevice = isCloudDevice;
	}
	public void setDeviceBrand(String DeviceBrand) {
		this.deviceBrand = DeviceBrand;
	}
	public void setDeviceIdType(String DeviceIDType) {
		this.deviceIdType = DeviceIDType;
	}
	public void setDeviceInfo(SFDeviceInfo deviceInfo) {
		this.mDdeviceInfo = deviceInfo;
	}
	public void setDeviceManufacturer(String DeviceManufacturer) {
		this.deviceManufacturer = DeviceManufacturer;
	}
	public void setHasRoot(boolean HasRoot) {
		this.hasRoot = HasRoot;
	}
	public void setHasSd(boolean HasSD) {
		this.hasSd = HasSD;
	}
	public void setHasSim(boolean HasSim) {
		this.hasSim = HasSim;
	}
	public void setHorizontalResolution(int HorizontalResolution) {
		this.horizontalResolution = HorizontalResolution;
	}
	public void setIP(String IP) {
		this.mIP = IP;
	}
	public void setIsLenovo(boolean isLenovo) {
		this.isLenovo = isLenovo;
	}
	public void setLang(String Lang) {
		this.lang = Lang;
	}
	public void setOs(String OS) {
		this.os = OS;
	}
	public void setOsVersion(String OSVersion) {
		this.osVersion = OSVersion;
	}
	public void setPackageName(String PackageName) {
		this.packageName = PackageName;
	}
	public void setPassword(String password) {
		this.mPassword = password;
	}
	public void setPid(String pid) {
		this.mPid = pid;
	}	
	public void setRefresh(boolean refresh) {
		this.bRefresh = refresh;
	}
	public void setSdkVersion(int SDKVersion) {
		this.sdkVersion = SDKVersion;
	}	
	public void setSessionId(long SessionId) {
		this.mSessionID = SessionId;
	}
	public void setToken(String Token) {
		this.mToken = Token;
	}
	public void setVerticalResolution(int VerticalResolution) {
		this.verticalResolution = VerticalResolution;
	}
	public void setdpi(int dpi) {
		this.dpi = dpi;
	}
	
	  /**
	   * The Android Parcel machinery uses this to rebuild instances through the Parcel constructor
	   * and to size typed arrays.
	   */
	  public static final Parcelable.Creator CREATOR =new Parcelable.Creator(){
  		public EnhanceDevice createFromParcel(Parcel p) {
  			return new EnhanceDevice(p);
  		}
  		public EnhanceDevice[] newArray(int size){
  			return new EnhanceDevice[size];
  		}
  	};
	
	/**
	 * Writes the nested SFDeviceInfo first, then the strings, the session id as a long, and each
	 * flag as 1 or 0; keep this in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.mDdeviceInfo, flags);
		dest.writeString(this.mPid);
		dest.writeString(this.mIP);
		dest.writeString(this.mToken);
		dest.writeString(this.mPassword);
		dest.writeLong(this.mSessionID);
		dest.writeInt(this.bRefresh? 1 : 0);
		dest.writeInt(this.isCloudDevice? 1 : 0);
	}
	
}
