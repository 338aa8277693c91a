/*
 * Callback contract for being told when a discovered device joins or leaves the known set.
 */
package com.lenovo.homecloud.network;

import com.lenovo.homecloud.content.HCCDeviceData;

import java.util.EventListener;

public interface DeviceListener extends EventListener {

	public void onDeviceAdded(HCCDeviceData mDevice);

	public void onDeviceRemoved(HCCDeviceData mDevice);

}
