/*
 * Android implementation of the platform helper: it binds to the application context, places the
 * server data directory next to the app's files directory, and unpacks zip files from the app's
 * assets into it. Installing resources reruns the base install and then re-unpacks the last
 * license installed, so recreating the data directory does not lose it. It also registers itself
 * with the Wi-Fi manager so network changes reach MediaControl.checkNetworkInterfaces through the
 * base class.
 */
package com.pv.twonky.mediacontrol.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.impl.TwonkyLocalServerImpl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.util.Log;
import com.pv.wifi.PVWifiManager;
import com.pv.wifi.PVWifiManager.Observer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PlatformUtils extends PlatformUtilsBase implements Observer {
	static private PlatformUtils sInstance = new PlatformUtils();
	/**
	 * Static, so the last license asset name outlives the install; reInstallLicense replays it
	 * after the data directory is recreated.
	 */
	static private String mLicense = null;

	private PlatformUtils() {
	}
		
	public static void init(Context context) {
		// Only the first call takes effect; later calls keep the original context and data
		// directory. The application context is stored, not the caller's context.
		if (PlatformUtils.instance().mContext == null) {
			
			PlatformUtils.instance().mContext = context.getApplicationContext();
			PlatformUtils.instance().setDataDir(sInstance.getExeDirectory());
		}
	}
	
	public static PlatformUtils instance() {
		return sInstance;
	}

	private void reInstallLicense() throws IOException {
		
		if ( mLicense != null ) {
			Log.d(TAG, "Reinstall license...");
			installLicense( mLicense );
		}
	}
	
	public String getDefaultLogFileDirectory() {
		
		return "/sdcard";
	}
	
	public String getDefaultSecureFolderPath() {
		
		String vPath = null;
		// Returns null when the DTCP classes are absent; otherwise a folder on external storage
		// named after the package.
		if (packageHasDtcp()) {
			Log.d(TAG, "DTCP Supported");
			vPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/secured_" + ((Context) mContext).getPackageName();
			Log.d(TAG, "Default secure folder: '" + vPath + "'");
		} else {
			Log.d(TAG, "DTCP NOT Supported!!");
		}

		return vPath;
	}

	public String getExeDirectory() {
		
		// For example, files dir /data/data/pkg/files gives /data/data/pkg/data_twonky.
		return ((Context)mContext).getFilesDir().getParentFile().getAbsolutePath() + "/data_twonky";
	}
		
	public String getExePath() {

		return getExeDirectory() + "/twonkyserver";
	}

	@Override
	protected int getInstallerVersion() {
		
		// Stays -1 if the package lookup fails; the base version check needs a positive match, so
		// the server is then reinstalled on every check.
		int vThisVersion = -1;
		
		try {			
			vThisVersion = ((Context)mContext).getPackageManager().getPackageInfo(((Context)mContext).getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			setError(MediaControlResult.FAILED, "Error getting installer version.");
		}
		
		return vThisVersion;
	}

	@Override
	public boolean hasServerResources() {
		
		try {
			// Lists only the top level of the assets, so the zip must sit at the asset root; a
			// listing failure counts as absent.
			String vFilenames[] = ((Context)mContext).getAssets().list("");
			for(String filename: vFilenames) {
				if (filename.equals(SERVER_RESOURCES)) {
					return true;
				}
			}
		} catch (IOException e) {
		}

		return false;
	}
	
	public void installLicense(String license) throws IOException {
		
		mLicense = license;
		final String destDir = sInstance.getExeDirectory();
		instance().unpackZip(license, destDir);
	}

	@Override
	protected void installResources() throws IOException {
		
		super.installResources();
		// Runs after the base install so the license files land in the freshly recreated
		// directory; the chmod is repeated after them.
		reInstallLicense();
		Runtime.getRuntime().exec("chmod 600 " + getDataDir() + File.separatorChar + "twonky-default.ini");
	}
	
	public LocalServerSettings newDefaultMediaServerSettings() {
		
		return TwonkyLocalServerImpl.newDefaultSettings((Context)mContext);
	}
	
	@Override
	public void onNetworkChanged(String networkSSID, String newBSSID) {
		
		Log.d(TAG, "onNetworkChanged, IN");
		super.onNetworkChanged();
	}
	
	@Override
	public boolean packageHasDtcp() {
		
		boolean vRet = false;
		
		try {		
			// DTCP support is detected only by whether this class can be loaded; an exception such
			// as class not found means unsupported.
			Class.forName("com.pv.twonky.dtcpu.DTCPUWrapper");
			vRet = true;
		} catch(Exception e) {}

		return vRet;
	}

	@Override
	public void startWifiMonitor(Object context) {

		try {
			PVWifiManager pvwifimanager = PVWifiManager.getInstance();
			pvwifimanager.init((Context)instance().hostContext(context));
			pvwifimanager.getObservers().add(this);
		} catch (Exception e) {
			Log.w(TAG, "Exception Starting WiFi Monitor", e);
		}
	}

	@Override
	public void stopWifiMonitor() {

		try
		{
			PVWifiManager pvwifimanager = PVWifiManager.getInstance();
			pvwifimanager.getObservers().remove(this);
			pvwifimanager.close();
		} catch(Exception e) {
			Log.w(TAG, "Exception Stopping WiFi Monitor", e);
		}
	}

	@Override
	public void unpackZip(String zipfile, String destDir) throws IOException {
		
		Log.d(TAG, zipfile);
        // The zip name is an asset path, not a file path; a missing asset throws IOException to
        // the caller. Closing the ZipInputStream also closes the asset stream.
        InputStream iS = ((Context)mContext).getAssets().open(zipfile);
        ZipInputStream zIS = new ZipInputStream(iS);
        try {
            ZipEntry ze = null;
            while ((ze = zIS.getNextEntry()) != null) {
                writeFile(zIS, ze.getName(), destDir);
            }
        } finally {
            zIS.close();
        }
	}
}
