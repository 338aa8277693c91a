/*
 * Names the property keys under which a device's values are looked up in the inherited Metadata
 * map. It reports the friendly-name entry as the device's name. The class is abstract, and its
 * constructor is package-private.
 */
package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;

/**
 * A simple wrapper around a Bookmark object.
 * @hide
 */
public abstract class DeviceMetadata extends Metadata {
    /**
     * String literals are already interned by the JVM, so each intern call returns the same
     * reference as its literal.
     */
    public static final String BASE_URL         = "baseURL".intern();
    public static final String DEVICE_ID        = "UDN".intern();
    public static final String DEVICE_NAME      = "friendlyName".intern();
    public static final String MANUFACTURER     = "manufacturer".intern();
    public static final String MODEL_DESCRIPTION= "modelDescription".intern();
    public static final String MODEL_NAME       = "modelName".intern();
    public static final String MODEL_NUMBER     = "modelNumber".intern();
    
    public static final String UPNP_VERSION     = "upnpVersion".intern();
    public static final String DLNA_VERSION     = "dlnaVersion".intern();

    public static final String IS_LOCAL_DEVICE	= "isLocalDevice".intern();
    public static final String IS_INTERNAL_DEVICE="isInternalDevice".intern();
    
    public static final String JLABSCAPS		= "jlabsCaps".intern();

    DeviceMetadata(Bookmark bkmk) {
        super(bkmk);
    }
    
    @Override
    public String getName() {
        // The stored value is cast to String, so a value of any other type under this key throws
        // ClassCastException here.
        return (String) get(DEVICE_NAME);
    }
}
