/*
 * Application object that holds app-wide settings: the selected device, network type, screen size,
 * backup paths, renderer, webdav ports and the IMeplus handle. Many setters write through to
 * SharedPrefsHelper, and their getters fall back to the stored value while the field is unset, so
 * those values outlive the process. The object installs itself as the default uncaught-exception
 * handler; on a crash it logs the stack trace through FileTools and then either lets the task
 * service clean up and exit or relaunches StartActivity and ends the process. It also manages a
 * battery receiver and sends JSON-wrapped commands to devices through IMeplus.
 */
package com.lenovo.homecloud;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.HCCDeviceData;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.upgrade.CheckUpdateTask;
import com.lenovo.meplus.deviceservice.IMeplus;
import com.pv.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconApplication extends Application implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Both sync paths are built from SessionState.getUserName() when the application object
	 * is created. They do not follow later logins unless their setters are called.
	 */
	private String hccSyncFolder = "Private" + "/" + SessionState.getUserName() + "/"
			+ "Auto_Sync";
	/**
	 * -1 means not set in this process; getNetType then reads the stored value.
	 */
	private int netType = -1;
	private String syncFolder = AppPaths.autoSyncDir + File.separator + SessionState.getUserName();
	private IMeplus meplus;
	private String renderUdn;
	private String renderName;
	private String deviceId = null;
	/**
	 * A null or empty cached ID falls back to the stored device ID.
	 */
	public String getDeviceId_2() {
		if(deviceId!=null&&!TextUtils.isEmpty(deviceId)){
			return deviceId;
		}
		// Each SharedPrefsHelper access in this class is preceded by initPreferences with the
		// application context.
		SharedPrefsHelper.initPreferences(this.getApplicationContext());
		return SharedPrefsHelper.getDeviceId();
	}

	/**
	 * Updates the cached ID and persists it; commitPreferences is what writes the change out.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		SharedPrefsHelper.initPreferences(this.getApplicationContext());
		SharedPrefsHelper.setDeviceId(deviceId);
		SharedPrefsHelper.commitPreferences();
	}

	private HCCDeviceData hccDevice;

	private String apkUrl;

	private String apkVersion;

	private String publicAutoBackup = null;
	private String privateAutoBackup = null;
	private String privateFolderPath = null;

	public void setNetType(int netType) {
		this.netType = netType;
		SharedPrefsHelper.initPreferences(this.getApplicationContext());
		SharedPrefsHelper.setNetType(netType);
		SharedPrefsHelper.commitPreferences();
	}

	/**
	 * The stored value is not cached into netType, so each call made while it is -1 reads
	 * preferences again.
	 */
	public int getNetType() {
		if (netType==-1) {
			SharedPrefsHelper.initPreferences(this.getApplicationContext());
			return SharedPrefsHelper.getNetType();
		}
		return netType;
	}

	public String getCamaraFolder() {
		return Environment.getExternalStorageDirectory().getPath() + "/"
				+ "DCIM";
	}
	
	/**
	 * Returns the mount point, the second space-separated field, of the first /proc/mounts line
	 * whose device starts with /dev/block/vold/; example: "/dev/block/vold/x /mnt/ext vfat rw"
	 * gives "/mnt/ext". Returns "" when the file is missing, no line matches, or reading fails.
	 */
	private String getSDCard(){
		Scanner s = null;
		try{
			File mFile = new File("/proc/mounts");
			if (!mFile.exists()) {
				return "";
			}
			s = new Scanner(mFile);
			while (s.hasNext()) {
				String line = s.nextLine();
				if (line.startsWith("/dev/block/vold/")) {
					String[] lineElements = line.split(" ");
					return lineElements[1];
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (s != null) {
				s.close();
			}
		}
		return "";
	}
	
	/**
	 * An empty string means no such mount was found; otherwise "/DCIM" is appended to the mount
	 * point.
	 */
	public String getCamaraFolderEx(){
		String mSD = getSDCard();
		if("".equals(mSD)){
			return "";
		}
		else{
			return mSD+"/DCIM";
		}
	}

	public void setScreenWidth(int screenWidth) {
		
		this.screenWidth = screenWidth;
		SharedPrefsHelper.initPreferences(this.getApplicationContext());
		SharedPrefsHelper.setScreenWidth(screenWidth);
		SharedPrefsHelper.commitPreferences();
	}

	/**
	 * 0 means not loaded; the loaded value is cached, but a stored 0 makes every call read
	 * preferences again. getScreenHeight works the same way.
	 */
	public int getScreenWidth() {
		if (screenWidth == 0) {
			SharedPrefsHelper.initPreferences(this.getApplicationContext());
			screenWidth = SharedPrefsHelper.getScreenWidth();	
		}
		return screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
		SharedPrefsHelper.initPreferences(this.getApplicationContext());
		SharedPrefsHelper.setScreenHeight(screenHeight);
		SharedPrefsHelper.commitPreferences();
	}

	public int getScreenHeight() {
		if (screenHeight == 0) {
			SharedPrefsHelper.initPreferences(this.getApplicationContext());
			screenHeight = SharedPrefsHelper.getScreenHeight();	
		}
		return screenHeight;
	}

	public String getRenderUdn() {
		return renderUdn;
	}

	public void setRenderUdn(String rendererudn) {
		this.renderUdn = rendererudn;
	}

	public String getRenderName() {
		return renderName;
	}

	public void setRenderName(String rendername) {
		this.renderName = rendername;
	}

	public String getSyncFolder() {
		return syncFolder;
	}

	public void setSyncFolder(String syncFolder) {
		this.syncFolder = syncFolder;
	}

	public IMeplus getMeplus() {
		return meplus;
	}

	public void setMeplus(IMeplus meplus) {
		this.meplus = meplus;
	}

	private int webdavport;
	private int webdavsslport;

	public int getWebdavsslport() {
		return webdavsslport;
	}

	public void setWebdavsslport(int webdavsslport) {
		this.webdavsslport = webdavsslport;
	}

	public int getWebdavport() {
		return webdavport;
	}

	public void setWebdavport(int webdavport) {
		this.webdavport = webdavport;
	}

	/**
	 * The stored device is returned without being cached into hccDevice.
	 */
	public HCCDeviceData getHccDevice() {
		if (hccDevice == null) {
			SharedPrefsHelper.initPreferences(this.getApplicationContext());
			return SharedPrefsHelper.getDeviceData();
		}
		return hccDevice;
	}

	/**
	 * Keeps a new HCCDeviceData built from the argument's fields, not the argument itself, and
	 * also persists its device ID and its mode as the net type before saving the whole device; a
	 * null argument throws.
	 */
	public void setHccDevice(HCCDeviceData hccDevice) {
		this.hccDevice = new HCCDeviceData();
		this.hccDevice.setDeviceId(hccDevice.getDeviceId());
		this.hccDevice.setIp(hccDevice.getIp());
		this.hccDevice.setMode(hccDevice.getMode());
		this.hccDevice.setName(hccDevice.getName());
		this.hccDevice.setExtra(hccDevice.getExtra());
		this.hccDevice.setOnline(hccDevice.isOnline());
		setDeviceId(hccDevice.getDeviceId());
		setNetType(hccDevice.getMode());
		Log.e("PreferencesHccDevice", "setHccDevice"+this.hccDevice);
		SharedPrefsHelper.initPreferences(this.getApplicationContext());
		SharedPrefsHelper.saveDeviceData(this.hccDevice);
		SharedPrefsHelper.commitPreferences();
	}

	public String getHccSyncFolder() {
		return hccSyncFolder;
	}

	public void setHccSyncFolder(String hccSyncFolder) {
		this.hccSyncFolder = hccSyncFolder;
	}

	/**
	 * The crash handler is installed first, so failures in the rest of startup already reach
	 * uncaughtException. The APK URL is reset, then onCancelled is called directly on a new
	 * CheckUpdateTask that is never executed.
	 */
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(this);
		SharedPrefsHelper.initPreferences(this);
		setApkUrl(null);
		new CheckUpdateTask(this,false).onCancelled();
	}

	/**
	 * Leaves the session in this order: cancel the timeout alarm, clear the session token, finish
	 * every activity except device discovery, clear renderers, stop the music service and clear
	 * the cache directory.
	 */
	public void backToFindDevice() {
		TimeoutBroadcastReceiver.cancelAlarm(getApplicationContext());
		SessionState.clearSessionToken();
		BaseActivity.finishAllExceptFindDevice();
		com.lenovo.homecloud.view.PlayControl.clearRenderers();
		Intent intent  = new Intent(this, MusicPlaybackService.class);
	    stopService(intent);
	    com.lenovo.homecloud.display.FileTools.clearCacheDir();
	}

	/**
	 * Starts StartActivity in a new task with the extra "crush" set to 1 and CLEAR_TOP, then
	 * System.exit ends the current process.
	 */
	private void reStartApp() {
		Intent intent = new Intent(this, StartActivity.class);
		intent.putExtra("crush", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		System.exit(0);
	}

	/**
	 * Errors while capturing or writing the trace are only printed, so the exit step after the
	 * finally block always runs.
	 */
	public void uncaughtException(Thread thread, Throwable t) {
		ByteArrayOutputStream baos = null;
		PrintStream ps = null;
		try {
			baos = new ByteArrayOutputStream();
			ps = new PrintStream(baos);
			t.printStackTrace(ps);
			FileTools.writeLog(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// With a task service running, shutdown is handed to it; only without one is the app
		// relaunched here.
		if (SessionState.taskService != null) {
			SessionState.taskService.cleanupAndExit();
		} else {
			reStartApp();
		}

	}
	
	/**
	 * Each registBatteryReceiver call makes a new receiver and stores it in the static field, and
	 * unregistBatteryReceiver removes only the latest one, so calls must pair; Android throws
	 * IllegalArgumentException when unregistering a receiver that is not registered.
	 */
	private IntentFilter batteryLevelFilter;
    public static BatteryLevelReceiver batteryLevelRcvr;
    
    public void registBatteryReceiver(){
    	
    	
        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
        batteryLevelRcvr = new BatteryLevelReceiver();  
        registerReceiver(batteryLevelRcvr, batteryLevelFilter);
        FileLog.error("Battery", "registBatteryReceiver");
    }
    
    public void unregistBatteryReceiver(){
    	unregisterReceiver(batteryLevelRcvr);
        FileLog.error("Battery", "unregistBatteryReceiver");
    }

	private int screenWidth;
	private int screenHeight;

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}
	
	/**
	 * Sends {"service":"message","body":cmd} to the target device; returns false without sending
	 * when no IMeplus is set, otherwise the result of sendMessageToDevice.
	 */
	public boolean sendMessage(String targetDeviceId, String cmd) {
		boolean sent = false;
		if (meplus != null) {
			JSONObject jo = new JSONObject();
			
			try {
				jo.put("service", "message");
				jo.put("body", cmd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sent = meplus.sendMessageToDevice(targetDeviceId, jo.toString());
			Log.v("Application", "send msg : " + sent + ":" + cmd);
		}
		return sent;
	}

	
	/**
	 * Example with folderName "u1" and model "M1": public path "Camera_Auto_Upload/u1/M1", private
	 * folder "Private/u1", private backup "Private/u1/Camera_Auto_Upload/M1". Only the two backup
	 * paths are persisted; privateFolderPath lives in memory only.
	 */
	public void setFolderPath(String folderName) {
		publicAutoBackup = "Camera_Auto_Upload" + File.separator + folderName + File.separator
				+ android.os.Build.MODEL;
		privateFolderPath = "Private" + File.separator + folderName;
		privateAutoBackup = privateFolderPath + File.separator + "Camera_Auto_Upload"
				+ File.separator + android.os.Build.MODEL;
		SharedPrefsHelper.initPreferences(this.getApplicationContext());
		SharedPrefsHelper.setPublicAutoBackup(publicAutoBackup);
		SharedPrefsHelper.setPrivateAutoBackup(privateAutoBackup);
		SharedPrefsHelper.commitPreferences();
	}
	
	private String getPublicAutoBackup() {
		if(publicAutoBackup==null) {
			SharedPrefsHelper.initPreferences(this.getApplicationContext());
			return SharedPrefsHelper.getPublicAutoBackup();	
		}
		return publicAutoBackup;
	}
	
	private String getPrivateAutoBackup() {
		if(privateAutoBackup==null) {
			SharedPrefsHelper.initPreferences(this.getApplicationContext());
			return SharedPrefsHelper.getPrivateAutoBackup();	
		}
		return privateAutoBackup;
	}
	
	
	/**
	 * The flag "0" selects the private path; any other value, null included, selects the public
	 * one.
	 */
	public String getBacKUpPath(){
		return "0".equals(SessionState.backupToPrivateFolderFlag)?getPrivateAutoBackup():getPublicAutoBackup();
	}
	

}
