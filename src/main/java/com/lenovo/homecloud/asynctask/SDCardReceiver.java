/*
 * On a media-scanner broadcast, asks SessionState.taskService to watch the DCIM folder of the SD
 * card found in /proc/mounts; eject broadcasts and any other action do nothing.
 */
package com.lenovo.homecloud.asynctask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.homecloud.data.SessionState;

import java.io.File;
import java.util.Scanner;

/**
 * Listens for SD card changes.
 *
 */
public class SDCardReceiver extends BroadcastReceiver {

	private String getDcimFolder() {
		// With no vold mount the result is "", which is passed to watchFolder unchanged.
		if ("".equals(findSdCardPath())) {
			return "";
		}
		return findSdCardPath() + "/DCIM";
	}

	// mount point of the first vold block device listed in /proc/mounts
	private String findSdCardPath() {
		try {
			File f = new File("/proc/mounts");

			if (f.exists()) {
				Scanner scanner = new Scanner(f);
				String line;
				String path;

				while (scanner.hasNext()) {
					line = scanner.nextLine();
					if (line.startsWith("/dev/block/vold/")) {
						scanner.close();
						// Mount lines read "device mountpoint type options", so field 1 is the
						// mount point: "/dev/block/vold/179:1 /mnt/sdcard vfat rw" gives
						// "/mnt/sdcard".
						path = line.split(" ")[1];

						return path;
					}

				}
				scanner.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
		// nothing to do on eject
		}
		else if (action.equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)) {
			if (SessionState.taskService != null) {
				SessionState.taskService.watchFolder(getDcimFolder()); }
		}
		}
}
