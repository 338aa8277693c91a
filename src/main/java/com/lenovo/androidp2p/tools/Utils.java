/*
 * Holds process-wide static state for relay-based peer links: the local device ID, the relay
 * address read from a config file, and the Wi-Fi proxy settings. parseRequest turns a JSON message
 * body into a P2PMessage, and the two task-ID methods build IDs from one shared counter.
 * updateRelayConfig copies the bundled config asset into app storage the first time, then reads
 * the relay host and port, letting system properties override the file. The proxy getters reflect
 * the last updateProxyInfo call, and setLocalDeviceID should run before any task ID is built, or
 * IDs begin with "null".
 */
package com.lenovo.androidp2p.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.lenovo.androidp2p.P2PMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utils {
	/**
	 * Keys of the JSON message body that parseRequest reads.
	 */
	public static final String XMPP_MSG_BODY = "body";
	public static final String XMPP_MSG_BODY_ACTION = "action";
	public static final String XMPP_MSG_BODY_REASON = "reason";
	public static final String XMPP_MSG_BODY_ERRNUM = "errnum";
	public static final String XMPP_MSG_BODY_TOSID = "tosid";
	public static final String XMPP_MSG_BODY_FROMSID = "fromsid";
	public static final String XMPP_MSG_BODY_RELAYIP = "relayIp";
	public static final String XMPP_MSG_BODY_RELAYPORT = "relayPort";
	public static final String XMPP_MSG_BODY_RELAYTOKEN = "relayToken";
	public static final String XMPP_MSG_BODY_TARGET_PORT = "targetPort";
	
	/**
	 * Used both as the asset name and as the file name under the app's files directory; RELAY_IP
	 * and RELAY_PORT are the property keys inside it.
	 */
	public static final String RELAY_CONFIG = "relay_config.ini";
	public static final String RELAY_IP = "relay_ip";
	public static final String RELAY_PORT = "relay_port";
	
	public static final int IJETTYPORT = 8223;
	public static final String IJETTYADDRESS = "127.0.0.1";
	
	/**
	 * Written by updateRelayConfig and read by the getters without taking a lock.
	 */
	private static String mLocalDeviceID;
	private static String mRelayIP;

	private static String mRelayPort;
	
	/**
	 * The three proxy fields are read and written under the Utils class lock; a port of -1 means
	 * no proxy.
	 */
	private static boolean mIsUseProxy = false;
	private static String mProxyIP = null;
	private static int mProxyPort = -1;
	
	/**
	 * Shared by getLocalRequestTaskID and getTaskID, so the numeric suffix never repeats within a
	 * process, whichever method is called.
	 */
	private static AtomicLong taskIDs = new AtomicLong(0);
	/**
	 * Largest chunk handed to one transferFrom call: 256 * 1024 = 262144 bytes.
	 */
	public static final int COPY_BUFFER_MAXSIZE = 256*1024;
	
	/**
	 * Copies in.available() bytes in chunks of at most COPY_BUFFER_MAXSIZE; example: 600000 bytes
	 * are sent as 262144 at offset 0, 262144 at 262144, then at 524288 the last-chunk test holds
	 * and the remaining 75856 are sent. If available() is 0 the loop never runs and the file is
	 * only opened. All four streams, including the caller's, are closed even when a transfer
	 * throws.
	 */
	public static void CopyFile(InputStream in , File outFile) throws IOException
	{    
		ReadableByteChannel inputChannel = Channels.newChannel(in);    
		FileOutputStream out = new FileOutputStream(outFile, true);      
		FileChannel outputChannel = out.getChannel();     
		try {
			int size = in.available();
			for(int copySize = 0; copySize < size; copySize+=COPY_BUFFER_MAXSIZE){
				if((copySize + COPY_BUFFER_MAXSIZE)>=size){      
					outputChannel.transferFrom(inputChannel, copySize, (size-copySize));     
					break;    
				}
				outputChannel.transferFrom(inputChannel, copySize, COPY_BUFFER_MAXSIZE);
			}
		} finally {
			inputChannel.close();      
			outputChannel.close();     
			in.close();
			out.close();
		}
	} 
	
	/**
	 * Format is deviceID_millis_counter, for example "dev1_<millis>_0" on the first call;
	 * getTaskID builds exactly the same format.
	 */
	public static String getLocalRequestTaskID() {
		synchronized (Utils.taskIDs) {
			return Utils.mLocalDeviceID + "_" + System.currentTimeMillis() + "_" + taskIDs.getAndIncrement();
		}
	}
	
	public static String getProxyIP() {
		synchronized(Utils.class) {
			return mProxyIP;
		}
	}
	
	public static int getProxyPort() {
		synchronized(Utils.class) {
			return mProxyPort;
		}
	}
	
	public static String getRelayIP() {
		return mRelayIP;
	}
	
	public static String getRelayPort() {
		return mRelayPort;
	}
	
	public static String getTaskID() {
		synchronized (Utils.taskIDs) {
			return Utils.mLocalDeviceID + "_" + System.currentTimeMillis() + "_" + taskIDs.getAndIncrement();
		}
	}
	
	public static boolean isUseProxy() {
		synchronized(Utils.class) {
			return mIsUseProxy;
		}
	}
	
	/**
	 * Returns null when the body is not a JSON object, has no action, or the action is other than
	 * init, accept or terminate; parse errors are only logged. Missing string fields become null
	 * and a missing targetPort becomes 0.
	 */
	public static P2PMessage parseRequest(String jsonData) {
		P2PMessage msg = null;
		String relayIP = null;
		String relayPort = null;
		String relayToken = null;
		String reason = null;
		String errnum = null;
		String tosid = null;
		
		JSONTokener jsonParser = new JSONTokener(jsonData);
		JSONObject requestEntity = null;
		try {
			// A JSON array or primitive fails this cast and ends in the general Exception handler,
			// so msg stays null.
			requestEntity = (JSONObject)jsonParser.nextValue();
			String action = requestEntity.optString(Utils.XMPP_MSG_BODY_ACTION, null);
			if (action != null) {
				if ("init".equals(action)) {
					relayIP = requestEntity.optString(Utils.XMPP_MSG_BODY_RELAYIP, null);
					relayPort = requestEntity.optString(Utils.XMPP_MSG_BODY_RELAYPORT, null);
					relayToken = requestEntity.optString(Utils.XMPP_MSG_BODY_RELAYTOKEN, null);
					String fromsid = requestEntity.optString(Utils.XMPP_MSG_BODY_FROMSID, null);
					int targetPort = requestEntity.optInt(Utils.XMPP_MSG_BODY_TARGET_PORT, 0);
					msg = new P2PMessage(action, relayIP, relayPort, relayToken, fromsid);
					msg.setTargetPort(targetPort);
				} else if ("accept".equals(action)) {
					// For accept, the sender's fromsid becomes the remote sid and tosid becomes
					// the local sid.
					String fromsid = requestEntity.optString(Utils.XMPP_MSG_BODY_FROMSID, null);
					String tosid2 = requestEntity.optString(Utils.XMPP_MSG_BODY_TOSID, null);
					int targetPort = requestEntity.optInt(Utils.XMPP_MSG_BODY_TARGET_PORT, 0);
					msg = new P2PMessage(action);
					msg.setRemoteTaskSid(fromsid);
					msg.setLocalTaskSid(tosid2);
					msg.setTargetPort(targetPort);
				} else if ("terminate".equals(action)) {
					// For terminate, only tosid is read as a sid; the error number and reason are
					// kept as strings.
					errnum = requestEntity.optString(Utils.XMPP_MSG_BODY_ERRNUM, null);
					reason = requestEntity.optString(Utils.XMPP_MSG_BODY_REASON, null);
					tosid = requestEntity.optString(Utils.XMPP_MSG_BODY_TOSID, null);
					int targetPort = requestEntity.optInt(Utils.XMPP_MSG_BODY_TARGET_PORT, 0);
					msg = new P2PMessage(action);
					msg.setError(errnum, reason);
					msg.setLocalTaskSid(tosid);
					msg.setTargetPort(targetPort);
				}
			}
		} catch (JSONException exception) {
			Debug.e("parseRequest meet exception : " + "\n" +exception.getLocalizedMessage()+"\n");
		} catch (Exception exception) {
			Debug.e("parseRequest meet exception : " + "\n" + exception.getMessage()+"\n");
		}
		
		return msg;
	}
	
	public static void setLocalDeviceID(String id) {
		mLocalDeviceID = id;
	}
	
	/**
	 * A null context clears all proxy settings. With a context, settings change only while the
	 * active network is a connected Wi-Fi network; any other network state leaves the previous
	 * values in place.
	 */
	public static void updateProxyInfo(Context ctx) {
		if (ctx != null) {	
			ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo netInfo = manager.getActiveNetworkInfo();
	    	
	    	if (netInfo != null && netInfo.isConnected() &&
	    	   netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
		    	synchronized (Utils.class) {
		    		
		    		mProxyIP = Proxy.getDefaultHost();
		        	mProxyPort = Proxy.getDefaultPort();
		        	
		        	// A proxy counts as in use only when both a host and a port other than -1 are
		        	// present.
		        	if (mProxyIP != null && mProxyPort != -1) {
		        		mIsUseProxy = true;
		        	} else {
		        		mIsUseProxy = false;
		        	}
		    	}
	    	}
		} else {
			synchronized (Utils.class) {
				mProxyIP = null;
	        	mProxyPort = -1;
	        	
	        	mIsUseProxy = false;
			}
		}
	}
	
	/**
	 * Any failure, including a null context or a missing asset, is only printed and leaves the
	 * previous relay values unchanged.
	 */
	public static void updateRelayConfig(Context ctx) {
		try
		{
			File file = new File(ctx.getFilesDir().getAbsolutePath()+"/"+RELAY_CONFIG);
		    // The asset is copied only when no file exists yet, so a file already in the files
		    // directory wins over later asset changes.
		    if(!file.exists()){
		    	InputStream input=ctx.getResources().getAssets().open(RELAY_CONFIG);
		    	if(input != null){
		    		CopyFile(input, file);
		    	}
		    }
		    
			FileInputStream fis = new FileInputStream(file);
		    Properties p = new Properties();
		    
			try {
				p.load(fis);
				// The system properties take precedence over the file; a key missing from both
				// gives null.
				mRelayIP = System.getProperty("homecloud.relay.host", p.getProperty(RELAY_IP, null));
				mRelayPort = System.getProperty("homecloud.relay.port", p.getProperty(RELAY_PORT, null));
			
			} finally {
				fis.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
