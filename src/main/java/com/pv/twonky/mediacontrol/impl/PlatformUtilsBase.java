/*
 * Shared logic for installing the media server's files into a data directory and keeping them in
 * step with the app's version. installResourcesIfNeeded compares the version recorded in a text
 * file there with the subclass's installer version; on mismatch it deletes the directory,
 * recreates it, unpacks the resource zips through the subclass's unpackZip and writeFile, and
 * records the new version last. setDataDir must be called first, since every path is built from
 * the data directory.
 */
package com.pv.twonky.mediacontrol.impl;

import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

abstract public class PlatformUtilsBase {
	
	static final String TAG = "PlatformUtils";
	public static final String SERVER_RESOURCES = "device_resources.zip";
	
	/**
	 * Held as Object; the Android subclass casts it to Context.
	 */
	Object mContext;
	private String mDataDir;

	PlatformUtilsBase() {
	}

	protected abstract int getInstallerVersion();

	public boolean packageHasDtcp() {
		
		return false;
	}
	
	private String getVersionFile() {
		
		return getDataDir() + File.separator + "twonky_version.txt";
	}

	private boolean isInstalled() {
		int vThisVersion = getInstallerVersion();
		int vInstalledVersion = getInstalledVersion();
		
		Log.d(TAG, "Server version check: thisVersion=" + vThisVersion + ", installedVersion=" + vInstalledVersion + ".");
		// A positive recorded version is required, so a missing or unreadable file (-1) or a
		// stored 0 forces reinstall; installer 12 with file 12 counts as installed, file 11 does
		// not.
		if ((vInstalledVersion > 0) && (vInstalledVersion == vThisVersion)) {
			return true;
		} else {
			return false;
		}
	}

	private int getInstalledVersion() {
		// Stays -1 when the file is absent or empty; a non-numeric first line is caught, reported
		// as FAILED, and also gives -1.
		int vInstalledVersion = -1;
        File vFile = new File(getVersionFile());
        if (vFile.exists()) {
			String vString;
			FileInputStream vI = null;
			BufferedReader vReader = null;
			try {
				vI = new FileInputStream(vFile);
				vReader = new BufferedReader(new InputStreamReader(vI), 128);
				vString = vReader.readLine();
				if (vString != null) {
					vInstalledVersion = Integer.parseInt(vString);
				}
			} catch (Exception e) {
				setError(MediaControlResult.FAILED, "Error reading version file.");
			} finally {
				if (vReader != null) {
					try {
						vReader.close();
					} catch (IOException e) {
						setError(MediaControlResult.FAILED, "Error closing version file.");
					}
				}
				if (vI != null) {
					try {
						vI.close();
					} catch (IOException e) {
						setError(MediaControlResult.FAILED, "Error reading version file stream.");
					}
				}
			}
        }
        return vInstalledVersion;
	}
	
	void onNetworkChanged()	{

		Log.d(TAG,"onNetworkChanged, calling 'MediaControl.checkNetworkInterfaces()'");
		MediaControl.checkNetworkInterfaces();
	}

	public void startWifiMonitor(Object context) {

	}

	public void stopWifiMonitor() {

	}
	
	protected void uninstallOldVersion(String dataDir) {
		Log.d(TAG, "Removing old server files.");
		deleteDir(new File(dataDir));
	}

	protected boolean deleteDir(File file) {
		boolean success=false;
		// Depth-first because File.delete only removes empty directories; the first child that
		// fails to delete stops the walk and returns false.
		if ( file.isDirectory() ) {
			String[] children = file.list();
			if ( children != null ) {
				for ( int i=0; i<children.length; i++ ) {
					Log.d(TAG, "Deleting directory: " + file);
					success = deleteDir(new File(file, children[i]));
					if (!success) {
						return false;
					}
				}
			}
		}
		// Also false when the file does not exist, a result uninstallOldVersion ignores.
		return file.delete();
	}
	
	public void setDataDir(String datadir) {

		mDataDir = datadir;
	}
	
	public String getDataDir() {

		return mDataDir;
	}
	
	/**
	 * Returns true if the server resources are packaged with the application.
	 */
	public abstract boolean hasServerResources();

	/**
	 * Checks if the data directory holds the installer's version,
	 * otherwise removes it and unpacks the resources into it again.
	 * @return true if installed or installation was successful
	 */
	public boolean installResourcesIfNeeded() {
		if (!isInstalled()) {
			try {
				// Removes old server installation.
				uninstallOldVersion(getDataDir());
				(new File(getDataDir())).mkdirs();
				installResources();
				// The version is written only after installResources succeeds, so an interrupted
				// install is retried on the next call.
				setInstalledVersion(getInstallerVersion());
			} catch(Exception e) {
				Log.e(TAG, "error installing server.", e);
				MediaControlResult.setLastResult(MediaControlResult.FAILED);
				return false;
			}
		}
		return true;
	}

	protected void installResources() throws IOException {
		Log.d(TAG, "Installing Resources.");
		createDir(mDataDir + "/db/cache");
		// resources.zip is required and its IOException propagates; the server resources zip below
		// is optional and its failure is only logged.
		unpackZip("resources.zip", mDataDir);
		try {
			unpackZip(SERVER_RESOURCES, mDataDir);
			Log.d(TAG, "Server resources installed.");
		} catch (Exception e) {
			Log.d(TAG, "No server resources.");
		}
        File vNomedia =  new File(mDataDir, ".nomedia");
        vNomedia.createNewFile();
		Runtime.getRuntime().exec("chmod 600 " + mDataDir + File.separatorChar + "twonky-default.ini");
	}

	abstract void unpackZip(String zipFilename, String destDir) throws IOException;

	public void createDir(String path) {
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			Log.d(TAG, "Directory already exists: " + path);
		} else if (file.mkdirs()) {
			Log.d(TAG, "Created directory: " + path);
		} else {
			Log.d(TAG, "Did not need to create directory: " + path);
		}
	}

	protected void setInstalledVersion(int version) throws IOException {
        BufferedWriter vW = new BufferedWriter(new FileWriter(getVersionFile()));
        try {
            vW.write(Integer.toString(version));
        } finally {
            vW.close();
        }
		Log.d(TAG, "Set installed server version to " + version + ".");
	}
	
	/**
	 * Returns a context for the current mediacontrol host.
	 * @param context the current activity
	 * @return a host specific context, or the given context itself
	 */
	public Object hostContext(Object context) {

		return context;
	}

	protected void writeFile(InputStream zipInputStream, String filename,
			String destDir)  throws IOException {
		
        final byte[] buffer = new byte[4096];
		// For example, destDir /d and entry a/b.txt give /d/a/b.txt, whose parent /d/a is created
		// first; an entry name ending in / is treated as a directory.
		String vDestFile = (destDir + "/" + filename);
		
        if( !vDestFile.endsWith("/") )
		{
    	    createDir(vDestFile.substring(0, vDestFile.lastIndexOf('/')));
	    	Log.v(TAG, "Creating file: " + vDestFile);
	        OutputStream oS = new FileOutputStream(vDestFile);      
	        try {
	            int count;
	            // Copies in 4 KB chunks until read stops returning data at the end of the current
	            // zip entry.
	            while( (count = zipInputStream.read(buffer)) > 0 )
	            {
	                oS.write(buffer, 0, count);
	            }
	        } finally {
	            oS.close();
	        }
		}
		else
		{
			// entry is a directory
	    	Log.v(TAG, "Creating directory: " + vDestFile);
    	    createDir(vDestFile);
		}        		
	}

	/**
	 * Logs the message and records the result code without throwing, so callers continue with
	 * their fallback value.
	 */
	void setError(MediaControlResult result, String string) {
		Log.e(TAG, string);
		MediaControlResult.setLastResult(result);
	}

}
