package com.pv.nmc;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Per-resource handler under a ProxyLDMR, with its own instance numbers and registry separate from
 * the parent's.
 */
public abstract class ProxyLDMRHandler {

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
	
	/** get LDMR privates */
	public String getLdmrPrivates() {
	    
	    // A fresh handler reads as "-1: false".
	    return handlerInstance + ": " + isEnabled();
	}
	
    /** get LDMR info string */
	public abstract String getProtocolInfo();

    /** shall be called adding a new handler for a ProxyLDMR */
	public int enable(int parentInstance) {
	    
	    // mark us as being enabled so lookups during the native call find us
	    synchronized (enablingHandlers) {

		    enablingHandlers.add(this);
	    }

	    // parentInstance is the owning ProxyLDMR's NMC instance, passed straight to the native
	    // call. ProxyLDMR.registerHandler never passes -1.
	    int ret = enable_(parentInstance);	    
        if (ret == 0) {
            System.out.println(this+": handler-instance: "+handlerInstance);
            // Registered only on 0, keyed by handlerInstance as it stands after enable_. Other
            // codes leave the handler unregistered and are returned unchanged.
            handlers.put(handlerInstance, this);
        } else {
            System.out.println(this+": enable failed: "+ret);
        }

	    // enabling is finished
	    synchronized (enablingHandlers) {

	    	enablingHandlers.remove(this);
	    }
        return ret;
	}

	/** delete handler from NMC */
	public int delete() {
	    
	    // Disable first, then drop the map entry so lookups stop returning this handler, then
	    // delete natively. Only delete_'s result is returned.
	    disable();
	    handlers.remove(Integer.valueOf(handlerInstance));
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
	public static ProxyLDMRHandler getHandlerByNmcRef(int nmcRef) {

		// Looks up by the handler's own instance number, not the parent's. Registered handlers
		// come first, then those still inside enable.
		ProxyLDMRHandler handler = (ProxyLDMRHandler) handlers.get(nmcRef);
	    if (handler == null) {

	    	// search in enabling handlers, needed if a callback happens
	    	// inside the enable-call
	    	synchronized (enablingHandlers) {

	    		// Holds the list's monitor because enable adds and removes under the same lock.
	    		for (ProxyLDMRHandler h : (List<ProxyLDMRHandler>) enablingHandlers) {

	    			if (h.handlerInstance == nmcRef) {

	    				handler = h;
			    		break;
			    	}
		    	}
	    	}
    	}
    	if (handler == null)
    		handler = (ProxyLDMRHandler) handlers.get(Integer.valueOf(nmcRef));

    	return handler;
    }
    
	@Override
	protected void finalize() throws Throwable {

	    // The static handlers map keeps registered handlers reachable, so this runs only for
	    // handlers never registered or already removed by delete.
	    delete_();
		super.finalize();
	}
	
	private boolean enabledState;

	/**
	 * Raw map from the boxed handler instance number to handler, shared by all handlers.
	 */
	private static Map handlers = Collections.synchronizedMap(new HashMap());

	// native implementation
	private native int enable_(int instance);

	private native int disable_();

	private native int delete_();
	
	private int handlerInstance = -1; // 'none' = unassigned

	/**
	 * Handlers inside an enable call; every access holds this list's monitor.
	 */
	private static List enablingHandlers = new LinkedList();
}
