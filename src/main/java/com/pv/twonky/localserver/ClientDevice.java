package com.pv.twonky.localserver;

/**
 * Represents a client device that has been discovered or is supported
 */
public interface ClientDevice
{
	/**
     * A discovered client device
     */
	public interface DiscoveredDevice
	{
		/**
		 * Each getter returns one field of a device found on the network;
		 * LocalServer.blockDeviceAccess accepts such a device directly.
		 */
		public String getDeviceId();
		public String getDeviceType();
		public String getFriendlyName();
		public String getIcon();
		public String getIconMimeType();
		public String getIpAddress();
		public String getMacAddress();
		public String getViewName();
		public boolean hasDefaultView();
		public boolean isAggregationServer();
		public boolean isEnabled();
	}
	
	/**
     * A device supported by Twonky
     */
	public interface SupportedDevice
	{
		public String getDeviceId();
		public String getName();
	}
	
	/**
	 * Device identifier types
	 */
	public enum DeviceIdentifierType
	{
		/**
		 * Tells LocalServer.blockDeviceAccess which kind of value its device id string holds.
		 */
		IP_ADDRESS,
		MAC_ADDRESS,
		FRIENDLY_NAME
	}
}
