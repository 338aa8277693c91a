/*
 * Immutable pair of a display name and a device id that implements ClientDevice.SupportedDevice.
 */
package com.pv.twonky.localserver.impl;

import com.pv.twonky.localserver.ClientDevice;

/**
 * Implementation of ClientDevice.SupportedDevice.  See TwonkyLocalServer.
 */
public class SupportedDeviceImpl implements ClientDevice.SupportedDevice {
    private String mName;
    private String mId;
    
    /**
     * The constructor is package-private, so only classes in this package can create instances.
     */
    SupportedDeviceImpl(String name, String id) {
        mName = name;
        mId = id;
    }
    
    @Override
    public String getDeviceId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }
}
