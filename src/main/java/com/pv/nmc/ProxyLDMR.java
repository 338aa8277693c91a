package com.pv.nmc;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Playback methods are not declared here. getHandlerInstance supplies a ProxyLDMRHandler per media
 * resource, and registerHandler attaches it under this object's NMC instance.
 */
public abstract class ProxyLDMR {
	
	/** developer info */
	public abstract String getDeviceInfo();

	/** get the number of icons available for the LDMR
	 *
	 * Determines the number of icons that getIconX(i) can be called for:
	 * i = 0 .. iconCount-1.
	 */
	public abstract int getIconCount();
	/** get the mime-type of an icon */
	public abstract String getIconMimeType(int iconId);
	/** get icon width in pixel */
	public abstract int getIconWidth(int iconId);
	/** get icon height in pixel */
	public abstract int getIconHeight(int iconId);
	/** get icon url */
	public abstract String getIconUrl(int iconId);
	/** get icon content */
	public abstract byte[] getIcon(int iconId, int requirements);

    /** returns a ProxyLDMRHandler instance for the media resource */
	public abstract ProxyLDMRHandler getHandlerInstance(String resource, String metadata);

	/** register handler to NMC, shall be called to add this ProxyLDMRHandler to the NMC */
    public void registerHandler(ProxyLDMRHandler handler)
    {
        // A handler is attached only once this proxy holds an instance other than -1; before that
        // the call does nothing. The handler's enable result is dropped.
        if (handler != null && nmcInstance != -1) handler.enable(nmcInstance);
    }
    /** unregister handler to NMC, shall be called to delete this ProxyLDMRHandler from the NMC */
    public void unregisterHandler(ProxyLDMRHandler handler)
    {
        // Deletes the handler whatever state this proxy is in.
        if (handler != null) handler.delete();
    }
	
	/** get volume range */
	public abstract int getMinVolumeDb();
	/** get volume range */
	public abstract int getMaxVolumeDb();

	/** each renderer must be constructed with its name */
	public ProxyLDMR(String rendererName, String uniqueDeviceName) {
	    
	    if (rendererName == null)
	        throw new Error("rendererName must be provided.");
	    
	    synchronized (this) {
	        this.rendererName = rendererName;
	        udn = uniqueDeviceName;
	    }
	    nmcInstance = -1; // init to 'none' = unassigned
	}
	
	/** disable LDMR as UPnP device */
	public native void disableLdmrAsUpnp();
	/** enable LDMR as UPnP device */
	public native void enableLdmrAsUpnp();

	/** get LDMR privates */
	public String getLdmrPrivates() {
	    
	    return rendererName + ": " + nmcInstance + ": " + isEnabled();
	}

	/** report available actions changes */
	public native void eventAvailableActions(int nmcInstance, String bitfieldAsString);
	public native void eventAvailableActionsBitfield(int nmcInstance, int bitfield);

	/** report media playback duration changes */
	public native void eventDuration(int nmcInstance, long duration);

	/** report renderer mute state changes */
	public native void eventMute(int nmcInstance, boolean mute);
	/** report renderer loudness state changes */
	public native void eventLoudness(int nmcInstance, boolean loudness);
	/** report renderer parental rating changes */
    public native void eventParentalRating(int nmcInstance, int rating);
    
    /** report current PlayInfo changes */
    public native void eventPlayinfo(int nmcInstance, String playurl, String playmeta);
    /** report next-PlayInfo changes */
    public native void eventNextPlayinfo(int nmcInstance, String nextplayurl, String nextplaymeta);

	/** report PlayState changes */
	public native void eventState(int nmcInstance);

	/** report renderer status changes */
    public native void eventStatus(int nmcInstance, String statusString);

	/** report volume level changes in db and percent */
	public native void eventVolume(int nmcInstance, int volumeDb, int volumePercent);
	/** report renderer contrast state changes */
	public native void eventContrast(int nmcInstance, int contrast);
	/** report renderer brightness state changes */
	public native void eventBrightness(int nmcInstance, int brightness);

	/** shall be called to add this LDMR to the NMC */
	public int enable() {
	    
	    // mark us as being enabled so lookups during the native call find us
	    synchronized (enablingLdmrs) {

		    enablingLdmrs.add(this);
	    }

	    int ret = enable_();	    
        // Zero means success; only then is this object put in ldmrs, keyed by nmcInstance as it
        // stands after enable_. Other codes leave it unregistered.
        if (ret == 0) {
            System.out.println(this+": nmc-instance: "+nmcInstance);
            ldmrs.put(nmcInstance, this);
        } else {
            System.out.println(this+": enable failed: "+ret);
        }

	    // enabling is finished
	    synchronized (enablingLdmrs) {

	    	enablingLdmrs.remove(this);
	    }
        return ret;
	}

	/** shall be called to delete this LDMR from the NMC */
	public int delete() {
	    
	    // Disable first, then drop the map entry, then delete natively; only delete_'s result is
	    // returned.
	    disable();
	    ldmrs.remove(Integer.valueOf(nmcInstance));
	    return delete_();
	}
	
	/** disable our instance from the NMC */
	public int disable() {
	    
	    return disable_();
	}
	
	public boolean isEnabled() {

	    return enabledState;
	}
	
	/** static helper method */
	public static ProxyLDMR getProxyLdmrByNmcRef(int nmcRef) {

		// Registered objects first, then those still inside enable; null when neither matches.
		ProxyLDMR ldmr = (ProxyLDMR) ldmrs.get(nmcRef);
	    if (ldmr == null) {

	    	// search in enabling ldmrs, needed if a callback happens
	    	// inside the enable-call
	    	synchronized (enablingLdmrs) {

	    		// Holds the list's monitor because enable adds and removes under the same lock.
	    		for (ProxyLDMR l : (List<ProxyLDMR>) enablingLdmrs) {

	    			if (l.nmcInstance == nmcRef) {

	    				ldmr = l;
			    		break;
			    	}
		    	}
	    	}
    	}
    	if (ldmr == null)
    		ldmr = (ProxyLDMR) ldmrs.get(Integer.valueOf(nmcRef));

    	return ldmr;
    }
    
	@Override
	protected void finalize() throws Throwable {

	    // The static map keeps registered objects reachable, so this runs only for objects never
	    // registered or already removed.
	    delete_();
		super.finalize();
	}
	
	private boolean enabledState;

	/**
	 * Separate from LDMR2's map, so getProxyLdmrByNmcRef never returns an LDMR2 and LDMR2's lookup
	 * never returns a ProxyLDMR.
	 */
	private static Map ldmrs = Collections.synchronizedMap(new HashMap());
	private String rendererName;

	// native implementation
	private native int enable_();

	private native int disable_();

	private native int delete_();
	
	private int nmcInstance;

	/**
	 * Objects inside an enable call; every access holds this list's monitor.
	 */
	private static List enablingLdmrs = new LinkedList();
	
    private String udn;

}
