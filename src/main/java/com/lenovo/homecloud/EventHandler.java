/*
 * Runs on the thread that created it and turns search events into UI changes on
 * FindDeviceActivity. Message 4 restarts the search, 3 ends it as timed out, and 5 adds or removes
 * one device. The activity is held weakly, so messages that arrive after it has been collected are
 * ignored. Every handled message first cancels the search timer.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Message;

import com.lenovo.homecloud.content.HCCDeviceData;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.network.DeviceSearch;

import java.lang.ref.WeakReference;

class EventHandler extends Handler {

	private final WeakReference activityRef;

	public EventHandler(final FindDeviceActivity findDeviceActivity) {
		super();
		activityRef = new WeakReference(findDeviceActivity);
	}

	@Override
	public synchronized void handleMessage(Message msg) {
		System.out.println(msg);
		if (activityRef.get() != null) {
			((FindDeviceActivity) activityRef.get()).cancelSearchTimer();
			switch (msg.what) {
				case 4: {
					((FindDeviceActivity) this.activityRef.get()).startSearch();
				}
				break;
				case 3: {
					DeviceSearch.getInstance().stop();
					// View state 2 is also set below when the last device is removed, and state 1
					// when the first device is added.
					FindDeviceActivity.updateViewState(2,
							(FindDeviceActivity) this.activityRef.get());
				}
				break;
				case 5: {
					HCCDeviceData device = (HCCDeviceData) msg.obj;
					int event = ((FindDeviceActivity) this.activityRef.get()).updateDeviceList(device);
					// 0: device is new and gets added, 1: device is gone and gets removed
					if (event == 0) {

						// This is checked before the add, so going from zero devices to one
						// switches the view to state 1.
						if (((FindDeviceActivity) this.activityRef.get()).deviceList.size() == 0) {
							FindDeviceActivity.updateViewState(1,
									(FindDeviceActivity) this.activityRef.get());
						}

						// The device last logged into, saved by LoginResponseListener, goes to the
						// front of the list. Other devices are appended.
						if(device.getDeviceId().equals(SharedPrefsHelper.getLastDeviceId())){
							((FindDeviceActivity) this.activityRef.get()).deviceList.add(
									0, device);
						}else{
							((FindDeviceActivity) this.activityRef.get()).deviceList.add(device);
						}


						((FindDeviceActivity) this.activityRef.get()).deviceAdapter.notifyDataSetChanged();
						((FindDeviceActivity) this.activityRef.get()).errorInfoText.setText(
								((FindDeviceActivity) this.activityRef.get()).getString(
										R.string.device_count, ((FindDeviceActivity) this.activityRef.get()).deviceList.size()));
						FileLog.error("FindDeviceActivity", "ADD_DEVICE");
						return;
					}
					if (event == 1) {
						((FindDeviceActivity) this.activityRef.get()).deviceList.remove(device);
						((FindDeviceActivity) this.activityRef.get()).deviceAdapter.notifyDataSetChanged();
						((FindDeviceActivity) this.activityRef.get()).errorInfoText.setText(
								((FindDeviceActivity) this.activityRef.get()).getString(
										R.string.device_count, ((FindDeviceActivity) this.activityRef.get()).deviceList.size()));
						// Removing the last device returns the view to state 2, as a timeout does.
						if (((FindDeviceActivity) this.activityRef.get()).deviceList.size() == 0) {
							FindDeviceActivity.updateViewState(2,
									(FindDeviceActivity) this.activityRef.get());
						}
						FileLog.error("FindDeviceActivity", "REMOVE_DEVICE");
					}
				}
				default:
					break;
			}
		}
	}
}
