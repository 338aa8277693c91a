/*
 * Declares the operations callers use on a local media server. These cover listener registration,
 * blocking devices by identifier or by discovered device, share settings, reading and writing
 * options keyed by LocalServerOption, rescans, and lookups of local files by path or object id.
 * Most mutators report success as a boolean, but setServerManagedDirectorySharing returns a
 * String.
 */
package com.pv.twonky.localserver;

import com.pv.util.DynamicProxy;

import java.util.Collection;
import java.util.Map;

/**
 * Represents a local instance of the Twonky Media Server.
 */
@DynamicProxy.ReportingInterface
public interface LocalServer
{
	public void addLocalServerListener(LocalServerListener listener);
	public boolean blockDeviceAccess(ClientDevice.DeviceIdentifierType idType, String devId, boolean block);
	public boolean blockDeviceAccess(ClientDevice.DiscoveredDevice device, boolean block);
	public boolean deleteLocalFile(String objectId);
	public Map getAllOptions();
	public ShareSettings getCurrentShareSettings();
	public ShareSettings getDefaultShareSettings();
	public Collection getDiscoveredDevices();
	public String getLocalFileBookmark(String localFilePath);
	public String getLocalFileObjectID(String localFilePath);
	public String getLocalFileUrl(String objectId);
	public int getMusicShareCount();
	public String getName();
	public String getOption(LocalServerOption option);
	public int getPictureShareCount();
	public Collection getSupportedDevices();
	public String getVersion();
	public int getVideoShareCount();
	public boolean isRunning();
	public boolean isScanning();
	public void removeLocalServerListener(LocalServerListener listener);
	public boolean rescan();
	public boolean setName(String name);
	public boolean setOption(LocalServerOption option, String value);
	public String setServerManagedDirectorySharing(ServerManagedDirectory dirType, boolean enable);
	public boolean setShareSettings(ShareSettings shareSettings);
	
	/**
	 * Server Managed Directories
	 */
	public enum ServerManagedDirectory
	{
		VIDEO_DIR("video"),
		MUSIC_DIR("music"),
		PICTURE_DIR("picture");
		
		/**
		 * Lowercase key returned by toString, so a directory type written as text reads "video",
		 * "music" or "picture" instead of the constant name.
		 */
		String mValue;
		
		private ServerManagedDirectory(String value)
		{
			mValue = value;
		}
		
		public String toString()
		{
			return(mValue);
		}
	}
}
