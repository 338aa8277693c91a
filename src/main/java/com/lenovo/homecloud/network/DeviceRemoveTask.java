/*
 * Removes a device from the search's shared device list on a background thread, then reports the
 * removed device to the search's listener once the background work has finished.
 */
package com.lenovo.homecloud.network;

import com.lenovo.homecloud.content.HCCDeviceData;
import com.lenovo.homecloud.asynctask.ManagedAsyncTask;

import java.util.List;

class DeviceRemoveTask extends ManagedAsyncTask {

	DeviceRemoveTask(DeviceSearch search) {
		owner = search;
	}

	final DeviceSearch owner;

	@Override
	protected Object doInBackground(Object... params) {
		return removeDevice((String[]) params);
	}

	protected HCCDeviceData removeDevice(String... params) {
		String model = params[0];
		HCCDeviceData removedDevice = null;
		// Locks on the list so the scan and the removal cannot interleave with other threads that
		// use it; the loop breaks straight after remove, so iteration never continues over the
		// changed list.
		synchronized (owner.devices) {
			if (model != null) {
				for (HCCDeviceData device : (List<HCCDeviceData>) owner.devices) {
					if (model.equals(device.getModel())) {
						removedDevice = device;
						owner.devices.remove(device);
						break;
					}
				}
			}
		}
		return removedDevice;
	}

	/**
	 * The result is null when the model was null or matched no device, and nothing is reported
	 * then.
	 */
	protected void notifyDeviceRemoved(HCCDeviceData removedDevice) {
		if (removedDevice != null && owner.listener != null) {
			owner.listener.onDeviceRemoved(removedDevice);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyDeviceRemoved((HCCDeviceData) result);
	}

}
