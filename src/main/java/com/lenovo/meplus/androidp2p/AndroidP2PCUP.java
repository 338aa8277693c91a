/*
 * Prepares a native peer-to-peer component for use. On the first run it copies the bundled
 * p2pProxy.ini asset into the app's private files directory and records that in SharedPreferences.
 * It then passes any Wi-Fi proxy to LsfWrapper and calls the native init with the directory that
 * holds the config. ResponsefromNative turns a byte-array response into an OnResponse call on the
 * callback object.
 */
package com.lenovo.meplus.androidp2p;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public class AndroidP2PCUP {
	/**
	 * Each transferFrom call copies at most 256 KiB.
	 */
	private static final int COPY_BUFFER_MAXSIZE = 1024*256;

	public static int AndroidP2PCUPInit(IP2PCUPCallbackListener icl, Context c){
		String filespath = c.getFilesDir().getAbsolutePath();
		final String PREFS_NAME = "Configes";
		final String ISFIRST = "isP2PFirstTime";
		SharedPreferences sharedPreferences = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as true, so a fresh install copies the asset. The flag becomes false
		// only after a copy succeeds, so a failed copy is tried again on the next init.
		boolean isFirstTime = sharedPreferences.getBoolean(ISFIRST, true);
		if(isFirstTime){
			AssetManager am = c.getAssets();
			InputStream is = null;
			ReadableByteChannel source = null;
			FileOutputStream fout = null;
			try {
				is = am.open("p2pProxy.ini");
				fout = c.openFileOutput("p2pProxy.ini", Context.MODE_PRIVATE);
				source = Channels.newChannel(is);
				FileChannel dest = fout.getChannel();
				long offset = 0;
				// available() is taken as the whole asset size. For example, 600 KiB copies as 256
				// KiB at offset 0, then 256 KiB at 256 KiB, then the last 88 KiB at 512 KiB.
				int available = is.available();
				// copy the asset into the private files dir in chunks
				while (offset < available) {
					if (available <= offset + COPY_BUFFER_MAXSIZE) {
						dest.transferFrom(source, offset, available - offset);
						break;
					}
					dest.transferFrom(source, offset, COPY_BUFFER_MAXSIZE);
					offset += COPY_BUFFER_MAXSIZE;
				}
				source.close();
				dest.close();
				SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
				sharedPreferencesEdit.putBoolean(ISFIRST, false);
				sharedPreferencesEdit.commit();
			} catch (IOException e) {
				e.printStackTrace();
				// After a failed copy, the native side is pointed at the external storage root
				// instead of the files dir.
				filespath = Environment.getExternalStorageDirectory().getAbsolutePath();
			} finally {
				if (is != null) {
					try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				if (fout != null) {
					try { fout.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
		}
		setNetProxyifNeed(c);
		// The directory path gets a trailing slash; on later runs it is always the private files
		// dir.
		return AndroidP2PCUPNativeInit(icl, filespath + "/");
	}
    
	private static synchronized void setNetProxyifNeed(Context c){
		ConnectivityManager connectMgr = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				String proxyHost = android.net.Proxy.getDefaultHost();
				int proxyPort = android.net.Proxy.getDefaultPort();
				// No proxy is set when the system reports no host or port -1.
				if(proxyHost == null || proxyPort == -1) return;
				LsfWrapper.setNetProxy(proxyHost, proxyPort);	
			}
        }
	}
	
    public interface IP2PCUPCallbackListener{
    	public void OnResponse(String Response);
    }
	private static native int AndroidP2PCUPNativeInit(Object callback, String fullConfigFilePathName);
	public static native String AndroidP2PCUPRequest(String RequestMsg);
	/**
	 * The bytes are decoded with the platform default charset. A null callback is only logged.
	 */
	private static void ResponsefromNative(Object callback, byte[] Response){
		IP2PCUPCallbackListener icl = (IP2PCUPCallbackListener)callback;
		if(icl != null) 
			icl.OnResponse(new String(Response));
		else
			android.util.Log.e("AndroidP2PServiceJAVA", "icl == null!!!");
	}
	private static native void AndroidP2PCUPRelease();
	static native void AndroidP2PCUPJNIInit();
}
