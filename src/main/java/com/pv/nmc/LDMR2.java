package com.pv.nmc;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * LDMR wrapper
 * <p>
 * Extend this class and override all abstract methods to fill your LDMR behavior implementation.
 *
 */
public abstract class LDMR2 {

	/** LDMR info string (developer info) */
	public abstract String getProtocolInfo();
	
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

	/** get the media duration of the current playinfo in milliseconds */
	public abstract long getDurationMs();
	/** get the media content length of the current playinfo in bytes */
	public abstract long getContentLength();
	/** get the media resource currently being played */
	public abstract String[]  getPlayinfo();
    /** set the next media resource to be played */
	public abstract int setNextPlayinfo(String resource, String metadata);
	/** get the the next media resource to be played */
    public abstract String[]  getNextPlayinfo();
    /** set the media resource to play */
	public abstract int setPlayinfo(String resource, String metadata);
	/** tell the renderer to start or continue playback */
	public abstract int play();
	/** tell the renderer to halt playback or continue it */
	public abstract int setPause(boolean pause);
	/** tell the renderer to stop playback */
	public abstract int stop();

	/** get the current play position in milliseconds */
	public abstract long getPositionMs();
	/** get the current play position in bytes */
	public abstract long getPositionBytes();
	/** set the current play position in milliseconds */
	public abstract int seekTime(long ms);
	/** set the current play position in bytes */
	public abstract int seekBytes(long ms);

	/** tell the renderer to skip to the next track */
	public abstract int skipToNext();
	/** tell the renderer to skip to the previous track */
	public abstract int skipToPrev();

	/** tell the renderer to shutdown */
	public abstract int shutdown();

	/** get the renderers current volume in db */
	public abstract int getVolumeDb();
	/** get the minimum volume of the renderer in db */
	public abstract int getMinVolumeDb();
	/** get the maximum volume of the renderer in db */
	public abstract int getMaxVolumeDb();
	/** get the renderers current volume in percent of the min. and max. values */
	public abstract int getVolumePercent();
	/** set the renderers current volume in db */
	public abstract int setVolumeDb(int db);
	/** set the renderers current volume in percent of the min. and max. values */
	public abstract int setVolumePercent(int percentage);
	/** get the mute state of the renderer (true=mute, playback silently) */
	public abstract boolean getMute();
	/** set the mute state of the renderer (true=mute, playback silently) */
	public abstract int setMute(boolean mute);

	/** get a property value from the renderer for the given channel */
	public abstract String getProperty(String name, int channel);
	/** set a property value for the renderer for the given channel */
	public abstract int setProperty(String name, int channel, String value);
	/** get the current rendering/playing state */
	public abstract int getPlayState();
	/** get the current parental control rating */
	public abstract int getParentalRating();

	/** perform an ioctl operation */
	public abstract String ioctl(String args);

	/** each renderer must be constructed with its name */
	public LDMR2(String rendererName, String uniqueDeviceName) {
	    
	    // Throws Error, not Exception, so catch (Exception) blocks do not stop it.
	    // uniqueDeviceName may be null.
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
	    
	    // A newly built object reads as "renderer: -1: false".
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
        // Zero means success, and only then is this object put in ldmrs, keyed by whatever
        // nmcInstance holds after enable_ returns. Any other code is returned unchanged and leaves
        // the object unregistered.
        if (ret == 0) {
            System.out.println(this+": nmc-instance: "+nmcInstance);
            ldmrs.put(nmcInstance, this);
        } else {
            System.out.println(this+": enable failed: "+ret);
        }

	    // enabling is finished
	    synchronized (enablingLdmrs) {

	    	// From here on the object is found only through ldmrs, and only if enable_ returned 0.
	    	enablingLdmrs.remove(this);
	    }
        return ret;
	}

	/** shall be called to delete this LDMR from the NMC */
	public int delete() {
	    
	    // Order matters: disable first, then drop the map entry so lookups stop returning this
	    // object, then delete natively. The result of disable is discarded; only delete_'s result
	    // is returned.
	    disable();
	    ldmrs.remove(Integer.valueOf(nmcInstance));
	    return delete_();
	}
	
	/** disable our instance from the NMC */
	public int disable() {
	    
	    return disable_();
	}
	
	/** static helper method */
    public static LDMR2 getLdmrByNmcRef(int nmcRef) {

    	// Registered objects are checked first. The synchronized map makes this single get need no
    	// extra lock.
    	LDMR2 ldmr = (LDMR2) ldmrs.get(nmcRef);
	    if (ldmr == null) {

	    	// search in enabling ldmrs, needed if a callback happens
	    	// inside the enable-call
	    	synchronized (enablingLdmrs) {

	    		// Iteration holds the list's monitor because enable adds and removes under the
	    		// same lock.
	    		for (LDMR2 l : (List<LDMR2>) enablingLdmrs) {

	    			if (l.nmcInstance == nmcRef) {

	    				ldmr = l;
			    		break;
			    	}
		    	}
	    	}
    	}
    	if (ldmr == null)
    		ldmr = (LDMR2) ldmrs.get(Integer.valueOf(nmcRef));

    	// Null when no registered or enabling object carries this reference.
    	return ldmr;
    }
    
	@Override
	protected void finalize() throws Throwable {

	    // While an object sits in the static ldmrs map it stays reachable, so this runs only for
	    // objects never registered or already removed by delete.
	    delete_();
		super.finalize();
	}
	
	private boolean enabledState;

	public boolean isEnabled() {

	    return enabledState;
	}

	/**
	 * Raw map from the boxed NMC instance number to LDMR2, shared by every LDMR2 object.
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
