/*
 * Parses one newline-separated device record into fixed fields and returns them unchanged through
 * the ClientDevice.DiscoveredDevice getters, with three of the fields turned into booleans.
 */
package com.pv.twonky.localserver.impl;

import com.pv.twonky.localserver.ClientDevice;

/**
 * Implementation of ClientDevice.DiscoveredDevice.  See TwonkyLocalServer.
 */
public class DiscoveredDeviceImpl implements ClientDevice.DiscoveredDevice {
    private String mId;
    private String mMac;
    private String mIp;
    private boolean mIsAggregationServer;
    private boolean mIsEnabled;
    private String mDeviceType;
    private String mIcon;
    private String mIconMimeType;
    private String mViewName;
    private boolean mHasDefaultView;
    private String mFriendlyName;
    
    /**
     * Create DiscoveredDeviceImpl from a newline-separated device data string.
     */
    public DiscoveredDeviceImpl(String deviceData) {
        // String.split drops trailing empty strings, so a record whose last fields are empty gives
        // fewer tokens and is rejected below; for example an empty friendly name at the end leaves
        // 10 tokens.
        String[] tokens = deviceData.split("\n");
        // At least 11 tokens are required, and any tokens after index 10 are ignored.
        if (tokens.length < 11)
            throw new IllegalArgumentException("Invalid device data string: \"" + deviceData + "\".");
        
        // Fields are positional: id, MAC, IP, aggregation flag, enabled flag, type, icon, icon
        // MIME type, view name, default-view flag, friendly name.
        mId                = tokens[0];
        mMac               = tokens[1];
        mIp                = tokens[2];
        // Only the exact lowercase text "true" gives true; "TRUE", "1" or an empty token all give
        // false.
        mIsAggregationServer = tokens[3].equals("true");
        mIsEnabled         = tokens[4].equals("true");
        mDeviceType        = tokens[5];
        mIcon              = tokens[6];
        mIconMimeType      = tokens[7];
        mViewName          = tokens[8];
        mHasDefaultView    = tokens[9].equals("true");
        mFriendlyName      = tokens[10];
    }
    
    @Override
    public String getDeviceId() {
        return mId;
    }

    @Override
    public String getDeviceType() {
        return mDeviceType;
    }

    @Override
    public String getFriendlyName() {
        return mFriendlyName;
    }

    @Override
    public String getIcon() {
        return mIcon;
    }

    @Override
    public String getIconMimeType() {
        return mIconMimeType;
    }

    @Override
    public String getIpAddress() {
        return mIp;
    }

    @Override
    public String getMacAddress() {
        return mMac;
    }

    @Override
    public String getViewName() {
        return mViewName;
    }
    
    @Override
    public boolean hasDefaultView() {
        return mHasDefaultView;
    }

    @Override
    public boolean isAggregationServer() {
        return mIsAggregationServer;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }
}
