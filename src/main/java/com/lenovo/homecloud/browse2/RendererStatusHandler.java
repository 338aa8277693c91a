/*
 * Turns renderer discovery callbacks into changes to its owner RendererSelector's pendingDevices
 * and device list. It takes the owner's lock for each change and calls notifyListener afterwards,
 * outside the lock. A device is added on first detection, marked online when a 0 state is seen
 * again, and removed when lost unless it is the initial device.
 */
package com.lenovo.homecloud.browse2;

import android.util.Log;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatusAdapter;
import com.pv.twonky.metadata.DeviceMetadata;

class RendererStatusHandler extends RendererStatusAdapter {

    final RendererSelector owner;

    RendererStatusHandler(RendererSelector owner) {
        super();
        this.owner = owner;
    }

    /**
     * put returns the earlier state: null adds the device, 0 marks it online, and 1 changes
     * nothing, though the listener is still notified.
     */
    @Override
    public void onRendererDetected(RendererContext rendererContext, Bookmark deviceBookmark) {
        if (rendererContext != null && deviceBookmark != null) {
            // Moves the context to the device only so its name can be logged.
            rendererContext.goBookmark(deviceBookmark);
            Log.d("RendererSelect", (new StringBuilder("onRendererDetected add name =")).append
                    (rendererContext.extractMetadata(DeviceMetadata.DEVICE_NAME, 0)).toString());
        }
        if (deviceBookmark != null) {
            synchronized (owner.lock) {
                // A bookmark equal, ignoring case, to RendererManager.getUdn() is never listed.
                if(deviceBookmark.toString().equalsIgnoreCase(RendererManager.getUdn()))
                    return;
                Integer integ = (Integer) owner.pendingDevices.put(deviceBookmark.toString(), 1);

                if (integ == null) {
                    owner.addDevice(deviceBookmark);
                } else if (integ.intValue() == 0) {
                    Log.d("RendererSelect", (new StringBuilder("onRendererDetected seticon name =")).append
                            (rendererContext.extractMetadata(DeviceMetadata.DEVICE_NAME, 0)).toString());
                    owner.setDeviceIcon(deviceBookmark, 1);
                }
            }
            owner.notifyListener();
        }

    }

    /**
     * Only bookmarks already in pendingDevices are handled; both the pending state and the list
     * entry are dropped, so a later detection adds the device again.
     */
    @Override
    public void onRendererLost(RendererContext rendererContext, Bookmark deviceBookmark) {
        Log.d("RendererSelect", (new StringBuilder("onRendererLost is call Bookmark =")).append
                (deviceBookmark.toString()).toString());
        if (rendererContext != null && deviceBookmark != null) {
            rendererContext.goBookmark(deviceBookmark);
            Log.d("RendererSelect", (new StringBuilder("onRendererLost name =")).append
                    (rendererContext.extractMetadata(DeviceMetadata.DEVICE_NAME, 0)).toString());
        }
        if (deviceBookmark != null) {
            if (!(owner.pendingDevices.containsKey(deviceBookmark.toString())))
                return;

            if (owner.initialBookmark == null ||owner.initialBookmark != null && !deviceBookmark.toString().equals(owner.initialBookmark)) {
                synchronized (owner.lock) {
                    Log.d("RendererSelect", ("onRendererLost name =") + rendererContext.extractMetadata(DeviceMetadata.DEVICE_NAME, 0));
                    owner.pendingDevices.remove(deviceBookmark.toString());
                    owner.removeDevice(deviceBookmark);
                }

                owner.notifyListener();
            }
        }
    }

    /**
     * Only logs the device; the list and pending states are left unchanged.
     */
    @Override
    public void onRendererOfflineLoaded(RendererContext renderContext, Bookmark renderBookmark) {
        Log.d("RendererSelect", (new StringBuilder("onRendererOfflineLoaded is call Bookmark =")).append
                (renderBookmark.toString()).toString());
        if (renderContext != null && renderBookmark != null) {
            renderContext.goBookmark(renderBookmark);
            Log.d("RendererSelect", ("onRendererOfflineLoaded name =") + renderContext.extractMetadata(DeviceMetadata.DEVICE_NAME, 0));
        }
    }
}
