/*
 * Connects Java code to a native renderer-control library through static members, most of them
 * native declarations that take an int context or queue handle and return an int status, with
 * results written into the mutable holder objects passed in. The Java logic here covers context
 * creation and three static listener maps, keyed by context or by UUID string. The callback
 * methods look up and invoke the listeners in those maps. Each register method stores the listener
 * before making its native registration call and removes it again if that call returns non-zero.
 * onContextsInvalid empties all three maps.
 */
package com.pv.nmc;

import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.util.HashMap;

/**
 * Every member is static, so the listener maps are shared by every caller in the process, and each
 * access to a map locks on that map itself.
 */
public class tm_dmr_cp_j {
	
	/**
	 * Play mode values: 0, 1 and 2 are plain enumerated values, not bits, so only one of them can
	 * hold at a time.
	 */
	public static final int PLAY_NORMAL = 0;
	public static final int PLAY_SHUFFLE = 1;
	public static final int PLAY_RANDOM = 2;
	
	// Play Flags
	public static final int PLAY_FLAG_CONSUME = 0x100;
	/**
	 * The play flags are distinct single bits starting at 0x100, above the play-mode values 0–2,
	 * so a mode and any set of flags fit in one int without overlap, e.g. PLAY_SHUFFLE |
	 * PLAY_FLAG_REPEAT_QUEUE = 0x1 | 0x200 = 0x201.
	 */
	public static final int PLAY_FLAG_REPEAT_QUEUE = 0x200;
	public static final int PLAY_FLAG_REPEAT_SINGLE = 0x400;
	public static final int PLAY_FLAG_KEEP_SETUP = 0x800;
	
	// Seek Capabilities
	public static final int SEEK_CAP_NONE = 0x00;
	/**
	 * These seek capability values are bits, so a device supporting both kinds of seek reports
	 * SEEK_CAP_TIME | SEEK_CAP_BYTES = 0x03, and SEEK_CAP_NONE (0) means neither bit is set.
	 */
	public static final int SEEK_CAP_TIME = 0x01;
	public static final int SEEK_CAP_BYTES = 0x02;
	
	// The default context value
	public static final int DMRCP_DEFAULT_CONTEXT = 0x10000;
	
	// Transport Actions
	public static final int SKIP_TO_NEXT = 0x100000;
	/**
	 * Both transport action values are single bits above 0x10000 (DMRCP_DEFAULT_CONTEXT) and above
	 * all play flags, so they can be combined with each other by OR without colliding with those
	 * values.
	 */
	public static final int SKIP_TO_PREVIOUS = 0x200000;
	
	/**
	 * Option names given as Strings; the ioctl methods further down take their option argument as
	 * a String.
	 */
	public static final String IOCTL_SET_UPDATE_NOTIFICATION = "DMRSetUpdateNotification";
	public static final String IOCTL_GET_UPDATE_NOTIFICATION = "DMRGetUpdateNotification";
	public static final String IOCTL_QUEUE_IS_ACTIVE = "DMRIsQueueIsActive";
	public static final String IOCTL_SET_NETWORK_NOTIFICATION = "DMRSetNetworkNotification";
	public static final String IOCTL_GET_NETWORK_NOTIFICATION = "DMRGetNetworkNotification";
	public static final String IOCTL_CLEAR_PLAY_HISTORY = "DMRClearPlayHistory";
	public static final String IOCTL_ACTIVATE = "DMRActivate";
	
	// Slideshow extensions
	public static final String IOCTL_SET_SLIDESHOW_TERMINATION = "DMRSetSlideshowTermination";
	public static final String IOCTL_SET_SLIDESHOW_DELAY = "DMRSetSlideshowDelay";
	public static final String IOCTL_GET_SLIDESHOW_DELAY = "DMRGetSlideshowDelay";
	public static final String IOCTL_SET_SLIDESHOW_TRANS_WAITTIME = "DMRSetSlideshowTransWaitTime";
	public static final String IOCTL_GET_SLIDESHOW_TRANS_WAITTIME = "DMRGetSlideshowTransWaitTime";
	
	public static final String IOCTL_CAN_PLAY = "DMRCanPlay";
	
	// Network notification methods
	public static final String NETWORK_NOTIFICATION_BOOKMARK = "DmrBookmarkNotification";
	/**
	 * Network notification method names are plain String constants with no Java-side use in this
	 * class.
	 */
	public static final String NETWORK_NOTIFICATION_XML = "DmrXmlNotification";
	
	/**
	 * Property name constants; nothing in this class reads them, so their meaning is set by
	 * whatever consumes them.
	 */
	public static final String PROP_STATUS = "DmrPropStatus";
	public static final String PROP_CURRENT_TRANSPORT_ACTIONS = "DmrPropCurrentTransportActions";
	public static final String PROP_BYTE_POSITION = "DmrPropBytePosition";
	public static final String PROP_CONTRAST = "DmrPropContrast";
	public static final String PROP_BRIGHTNESS = "DmrPropBrightness";
	public static final String PROP_LOUDNESS = "DmrPropLoudness";
	
	/**
	 * Maps a context int, autoboxed to Integer, to its status listener; the map is a raw HashMap,
	 * so each lookup needs a cast to the listener interface.
	 */
	static private HashMap statusListeners = new HashMap();
	/**
	 * Keyed by a renderer UUID String rather than a context, and filled only from Java with no
	 * native registration call alongside it.
	 */
	static private HashMap rendererStateListeners = new HashMap();
	/**
	 * Maps a queue handle or context int, autoboxed to Integer, to its queue listener, with the
	 * same put-before-native-call pattern as statusListeners.
	 */
	static private HashMap queueListeners = new HashMap();


	/**
	 * Returns the new context on success and Integer.MIN_VALUE on any non-zero native status, so
	 * callers must treat MIN_VALUE as failure; the native status code itself is not passed on.
	 */
	static public int createContext() {
		
		int ret_value;
		
		// The holder is preset to MIN_VALUE, but its value is only read when the native call
		// returns 0, so a holder left untouched on failure is never returned.
		tm_int32_class_j context_value = new tm_int32_class_j(Integer.MIN_VALUE);
		
		ret_value = tm_dmrcp_create_context_jni(context_value);
		
		if(ret_value == 0) {
			
			ret_value = context_value.Value;
		}
		else {
			
			ret_value = Integer.MIN_VALUE;
		}
		
		return ret_value;
	}
	
	static public native int tm_dmrcp_create_context_jni(tm_int32_class_j context);

	/**
	 * The native status is discarded, and no listener map is touched, so entries registered for
	 * this context stay until they are unregistered or onContextsInvalid runs.
	 */
	static public void deleteContext(int context_value) {
		
		tm_dmrcp_delete_context_jni(context_value);
	}
	
	static public native int tm_dmrcp_delete_context_jni(int context);

	/**
	 * Clears the three maps one after another, each under its own lock, so a callback on another
	 * thread may see some maps already empty and others not yet; no native unregister call is made
	 * here.
	 */
	static public void onContextsInvalid() {
		
		synchronized(statusListeners) {
			statusListeners.clear();
		}
		synchronized(rendererStateListeners) {
			rendererStateListeners.clear();
		}
		synchronized(queueListeners) {
			queueListeners.clear();
		}
	}
	
	
	/**
	 * Every event is written to standard output before dispatch, including events for contexts
	 * that have no listener.
	 */
	static public void tm_dmrcp_callback_function_j(int context, int event_id, String event_string) {
		
		System.out.format("tm_dmr_cp_j.tm_dmrcp_callback_function_j(): %d, %d, %s\n", context, event_id, event_string);
		tm_dmr_cp_statusListenerInterface tsli = null;
		
		synchronized(statusListeners) {
			// The int context autoboxes to an Integer key equal to the one stored by put(context,
			// ...), so lookups match registration; an unknown context yields null and the event is
			// dropped.
			tsli = (tm_dmr_cp_statusListenerInterface)statusListeners.get(context);
		}
		// The listener runs after the lock is released, so a slow listener does not block other
		// threads that register or unregister status callbacks.
		if(tsli != null) {
			tsli.statusCallback(context, event_id, event_string);
		}
	}
	
	/**
	 * A non-null listener registers and a null listener unregisters; either way the native status
	 * is returned, with 0 meaning success.
	 */
	static public int tm_dmrcp_register_callback_j(int context, tm_dmr_cp_statusListenerInterface tsli) {
		
		int ret_value;
		
		if(tsli != null) {
			
			System.out.format("tm_dmr_cp_j.tm_dmrcp_register_callback_j(): %d, %s\n", context, tsli.toString());
			synchronized(statusListeners) {
				
				// Stored before the native call and replacing any listener already held for this
				// context, so the listener is already in the map when native registration
				// completes.
				statusListeners.put(context, tsli);
			}
			
			ret_value = tm_dmrcp_register_callback_jni(context);
			
			// A non-zero native status undoes the put, leaving no listener for this context.
			if(ret_value != 0) {
				
				synchronized(statusListeners) {
					// Integer.valueOf(context) produces a key equal to the autoboxed key used by
					// put, so the entry added above is the one removed.
					statusListeners.remove(Integer.valueOf(context));
				}
			}
		}
		else {
			
			System.out.println("tm_dmr_cp_j.tm_dmrcp_register_callback_j unregistering context: " + context);
			
			// The native unregister runs first, and the Java entry is removed whatever status it
			// returns, so the map entry is gone even when the native call fails.
			ret_value = tm_dmrcp_unregister_callback_jni(context);
			
			synchronized(statusListeners) {
				statusListeners.remove(Integer.valueOf(context));
			}
		}
		return ret_value;
	}
    private static native int tm_dmrcp_register_callback_jni(int context);
    private static native int tm_dmrcp_unregister_callback_jni(int context);
    
    /**
     * A null listener is ignored and does not remove an existing entry; use
     * tm_dmrcp_unregister_state_callback for that. A second listener for the same UUID replaces
     * the first.
     */
    static public void tm_dmrcp_register_state_callback(String uuid_val, tm_dmr_cp_rendererStateListenerInterface tsli) {
    	
    	synchronized(rendererStateListeners) {
    		
	    	if(tsli != null) {
	    		
	    		rendererStateListeners.put(uuid_val, tsli);
	    	}
    	}
    }
    
    /**
     * A null UUID is skipped by the guard, although HashMap itself would accept null as a key.
     */
    static public void tm_dmrcp_unregister_state_callback(String uuid_val) {
    	
    	synchronized(rendererStateListeners) {
	    	if(uuid_val != null) {
	    		
				rendererStateListeners.remove(uuid_val);
	    	}
    	}
    }

    /**
     * Unlike the status and queue callbacks, the listener runs while the map lock is held, so a
     * long-running listener blocks state-callback registration and unregistration on other threads
     * until it returns.
     */
    static public boolean tm_dmrcp_fire_state_callback(String uuid_val, int new_state_val) {
    	
    	synchronized(rendererStateListeners) {
	    	boolean result = false;
	    	tm_dmr_cp_rendererStateListenerInterface tsli =
	    		(tm_dmr_cp_rendererStateListenerInterface)rendererStateListeners.get(uuid_val);
	    	
	    	if(tsli != null) {
	    		// The result is false when no listener is registered for the UUID, otherwise
	    		// whatever the listener returns.
	    		result = tsli.rendererStateCallback(uuid_val, new_state_val);
	    	}
	    	
	    	return result;
    	}
    }

    /**
     * These two native calls take no context, so they switch renderer state callbacks for the
     * whole process rather than for one context.
     */
    static public native void tm_dmrcp_enable_renderer_state_callbacks();
    static public native void tm_dmrcp_disable_renderer_state_callbacks();
    static public native void tm_dmrcp_fire_known_devices_jni(int context);
    
	/**
	 * Like most native declarations here, the int result is a status, and the extracted text is
	 * delivered through the string_value holder.
	 */
	static public native int tm_dmrcp_extract_metadata_jni(int context,
														String key,
														int index,
														int format,
														tm_string_class_j string_value);
    
    /**
     * The device info text comes back through the device_info holder, selected by device_index
     * within the given context.
     */
    static public native int tm_dmrcp_get_device_info_jni(int context, int device_index, tm_string_class_j device_info);

    /**
     * Takes a metadata listener object directly, so this listener is not stored in any of this
     * class's maps.
     */
    static public native int tm_dmrcp_load_metadata_jni(int context, tm_nmc_metadataListenerInterface mdli, int flags);

    /**
     * Count and index queries return only a status, with the value written into the
     * tm_int32_class_j holder.
     */
    static public native int tm_dmrcp_get_count_jni(int context, tm_int32_class_j count);
    
    static public native int tm_dmrcp_get_index_jni(int context, tm_int32_class_j index);

	/**
	 * Takes the index as a plain int input, the counterpart of the get_index query above.
	 */
	static public native int tm_dmrcp_go_index_jni(int context, int index);

	/**
	 * The bookmark string is returned through the holder; tm_dmrcp_go_bookmark_jni takes such a
	 * String as input.
	 */
	static public native int tm_dmrcp_get_bookmark_jni(int context, tm_string_class_j string);
	
	/**
	 * The synchronous form returns its output through two holders, result_string and error_string,
	 * in addition to the int status.
	 */
	static public native int tm_dmrcp_create_metadata_jni(int context,
												String domain, 
												String item_name, 
												int metadata_format,
												String result_path,
												String album_art_dom,
												String album_art_name,
												String artwork_path,
												String MediaRenderer_path,
												String groupid_string,
												String metadata_string,
												tm_string_class_j result_string,
												tm_string_class_j error_string);
    
	/**
	 * Unlike the other async declarations, which end with an output req_idx holder, this one takes
	 * request_id as a plain int input and ends with the is_immediate holder.
	 */
	static public native int tm_dmrcp_create_metadata_async_jni(	int context, 
																String domain,
																String item_name,
																int metadata_format,
																String result_dom,
																String result_loc,
																String album_art_dom,
																String album_art_name,
																String artwork_path,
																String MediaRendererID,
																String group_id,
																tm_nmc_async_resultListenerInterface async_listener,
																int request_id,
																tm_int32_class_j is_immediate);
	
	/*--- Context Querys ---*/
	
	static public native int tm_dmrcp_get_parental_rating_jni(int context, tm_int32_class_j parental_rating);
	
	/**
	 * Mute state is read through a tm_boolean_class_j holder rather than an int holder.
	 */
	static public native int tm_dmrcp_get_mute_jni(int context, tm_boolean_class_j mute);

	static public native int tm_dmrcp_get_volume_db_jni(int context, tm_int32_class_j volume_db);

	/**
	 * The range query fills two holders in one call, the minimum first and the maximum second.
	 */
	static public native int tm_dmrcp_get_volume_db_range_jni(int context, tm_int32_class_j volume_db_min, tm_int32_class_j volume_db_max);

	static public native int tm_dmrcp_get_volume_percent_jni(int context, tm_int32_class_j volume_percent);

	static public native int tm_dmrcp_get_playmode_jni(int context, tm_int32_class_j playmode);
	
	static public native int tm_dmrcp_get_protocol_info_jni(int context, tm_string_class_j info);
	
	static public native int tm_dmrcp_get_seek_capabilities_jni(int context, tm_int32_class_j seek_capabilities);
	
	/**
	 * Only transport_state, time_position and duration_time are holders; byte_position and
	 * duration are plain ints passed by value, so the native side cannot return values through
	 * them.
	 */
	static public native int tm_dmrcp_get_state_jni(int context, tm_int32_class_j transport_state, int byte_position,
													tm_string_class_j time_position, int duration,
													tm_string_class_j duration_time);

	static public native int tm_dmrcp_go_bookmark_jni(int context, String bookmark);
	
	
	/*
	 *	Playback control
	 */
	
	static public native int tm_dmrcp_play_jni(int context, int play_flags);
	
	/**
	 * The time offset is a long in milliseconds, while the metadata index is an int.
	 */
	static public native int tm_dmrcp_play_from_position_jni(int context, int metadata_idx, long time_offset_msec);
	
	static public native int tm_dmrcp_pause_jni(int context, boolean pause);
	
	/**
	 * Async declarations from here on share one shape: the operation's arguments, then a result
	 * listener, an int flags value and a tm_int32_class_j req_idx holder the native side can write
	 * into.
	 */
	static public native int tm_dmrcp_pause_async_jni(	int context,
														boolean pause,
														tm_nmc_async_resultListenerInterface aresi,
														int flags,
														tm_int32_class_j req_idx);
	
	/**
	 * The synchronous stop takes only the context, while its async form below adds the usual
	 * listener, flags and holder.
	 */
	static public native int tm_dmrcp_stop_jni(int context);
	
	static public native int tm_dmrcp_stop_async_jni(	int context,
														tm_nmc_async_resultListenerInterface aresi,
														int flags,
														tm_int32_class_j req_idx);
	
	/**
	 * Byte positions are passed as long, so offsets beyond the int range can be given.
	 */
	static public native int tm_dmrcp_seek_bytes_jni(int context, long byte_position);
	
	static public native int tm_dmrcp_seek_bytes_async_jni(	int context,
															long byte_position,
															tm_nmc_async_resultListenerInterface aresi,
															int flags,
															tm_int32_class_j req_idx);
	
	/**
	 * Percent is an int; the declaration itself sets no range on it.
	 */
	static public native int tm_dmrcp_seek_percent_jni(int context, int percent);
	
	static public native int tm_dmrcp_seek_percent_async_jni(	int context,
																int percent,
																tm_nmc_async_resultListenerInterface aresi,
																int flags,
																tm_int32_class_j req_idx);
	
	/**
	 * Seek time is given in milliseconds as a long, matching the play-from-position offset type.
	 */
	static public native int tm_dmrcp_seek_time_jni(int context, long time_msec);
	
	static public native int tm_dmrcp_seek_time_async_jni(	int context,
															long time_msec,
															tm_nmc_async_resultListenerInterface aresi,
															int flags,
															tm_int32_class_j req_idx);
	
	/**
	 * Sets mute with a plain boolean input; the read side is tm_dmrcp_get_mute_jni with its
	 * holder.
	 */
	static public native int tm_dmrcp_set_mute_jni(int context, boolean mute);
	
	static public native int tm_dmrcp_set_mute_async_jni(	int context,
															boolean mute,
															tm_nmc_async_resultListenerInterface aresi,
															int flags,
															tm_int32_class_j req_idx);
	
	/**
	 * The group mute and group volume operations are declared only in async form.
	 */
	static public native int tm_dmrcp_set_group_mute_async_jni(	int context,
																boolean mute,
																tm_nmc_async_resultListenerInterface aresi,
																int flags,
																tm_int32_class_j req_idx);
	
	static public native int tm_dmrcp_set_group_volume_async_jni(	int context,
																	int volume,
																	tm_nmc_async_resultListenerInterface aresi,
																	int flags,
																	tm_int32_class_j req_idx);
	
	/**
	 * Volume can be set either in dB or as a percent, each with a synchronous and an async form.
	 */
	static public native int tm_dmrcp_set_volume_db_jni(int context, int volume_db);
	
	static public native int tm_dmrcp_set_volume_db_async_jni(	int context,
																int volume_db,
																tm_nmc_async_resultListenerInterface aresi,
																int flags,
																tm_int32_class_j req_idx);
	
	static public native int tm_dmrcp_set_volume_percent_jni(int context, int volume_percent);
	
	static public native int tm_dmrcp_set_volume_percent_async_jni(	int context,
																	int volume_percent,
																	tm_nmc_async_resultListenerInterface aresi,
																	int flags,
																	tm_int32_class_j req_idx);
	
	/**
	 * The playmode int can be one of the PLAY_ constant values defined at the top of this class.
	 */
	static public native int tm_dmrcp_set_playmode_jni(int context, int playmode);
	
	static public native int tm_dmrcp_set_playmode_async_jni(	int context,
																int playmode,
																tm_nmc_async_resultListenerInterface aresi,
																int flags,
																tm_int32_class_j req_idx);
	
	/**
	 * Setting metadata takes a search string, an int index and an item string, all as plain
	 * inputs.
	 */
	static public native int tm_dmrcp_set_metadata_jni(int context, String srch_str, int a_idx, String item);
	
	static public native int tm_dmrcp_set_metadata_async_jni(	int context,
																String srch_str,
																int a_idx,
																String item,
																tm_nmc_async_resultListenerInterface aresi,
																int flags,
																tm_int32_class_j req_idx);
	
	/**
	 * The download listener is passed straight to native code and is not held in any map of this
	 * class.
	 */
	static public native int tm_dmrcp_download_jni(	int context,
													tm_nmc_downloadListenerInterface dali,
													String extract_dir,
													int download_flags,
													int metadata_index);
	
	/**
	 * Export takes a download listener while import takes an upload listener; both are passed
	 * straight through.
	 */
	static public native int tm_dmrcp_export_queue_j(int context, int flags, tm_nmc_downloadListenerInterface dali);
	
	static public native int tm_dmrcp_import_queue_j(int context, int flags, tm_nmc_uploadListenerInterface upli);
	
	/**
	 * Progress listeners are kept in tm_nmc_common_j's registry rather than in a map of this
	 * class, keyed by the same context int.
	 */
	static public int tm_dmrcp_register_progress_callback_j(int context, tm_nmc_progressListenerInterface pli, int flags) {
		
		int ret_value;
		
		if(pli != null) {
			
			tm_nmc_common_j.registerProgressListener(context, pli);
			
			ret_value = tm_dmrcp_register_progress_callback(context, flags);
			
			// Drop the listener again if the native registration failed
			if(ret_value != 0) {
				
				// A non-zero native status removes the listener again, matching the rollback in
				// the status and queue registrations.
				tm_nmc_common_j.unregisterProgressListener(context);
			}
		}
		else {
			
			// On unregister the Java listener is dropped before the native call, the reverse of
			// the order used in tm_dmrcp_register_callback_j.
			tm_nmc_common_j.unregisterProgressListener(context);
			
			ret_value = tm_dmrcp_unregister_progress_callback(context);
		}
		return ret_value;
	}
	/**
	 * These two natives have package access, so outside code has to go through
	 * tm_dmrcp_register_progress_callback_j.
	 */
	static native int tm_dmrcp_register_progress_callback(int context, int flags);
	static native int tm_dmrcp_unregister_progress_callback(int context);
	
	
	/*
	 *	Async Common Tasks
	 */
	
	static public native int tm_dmrcp_play_from_position_async_jni(	int context, 
																	int metadata_idx, 
																	long time_offset_msec,
																	tm_nmc_async_resultListenerInterface aresi,
																	int flags, 
																	tm_int32_class_j req_idx);
	
	/**
	 * The boolean return_times_len is passed through unchanged alongside the parse flags.
	 */
	static public native int tm_dmrcp_get_metadata_async_jni(	int context,
															int metadata_index,
															int parse_flags,
															boolean return_times_len,
															tm_nmc_async_resultListenerInterface aresi,
															int flags, 
															tm_int32_class_j req_idx);
    
	/**
	 * The target device is named by a String id rather than by a context.
	 */
	static public native int tm_dmrcp_follow_me_async_jni(	int context,
															String deviceId,
															tm_nmc_async_resultListenerInterface aresi,
															int flags, 
															tm_int32_class_j req_idx);
    
	static public native int tm_dmrcp_play_bookmark_from_position_async_jni(int context,
																		String bookmark,
																		int playoption,
																		long msec_pos,
																		tm_nmc_async_resultListenerInterface aresi,
																		int flags, 
																		tm_int32_class_j req_idx);
	
	/**
	 * The async ioctl takes only the option String, while the synchronous form also takes an int
	 * flag value and returns text through a holder.
	 */
	static public native int tm_dmrcp_ioctl_async_jni(int context, 
													String option, 
													tm_nmc_async_resultListenerInterface aresi,
													int flags, 
													tm_int32_class_j req_idx);
	
	static public native int tm_dmrcp_ioctl_jni(int context, 
												String option,
												int flag_value,
												tm_string_class_j result);
	
	/**
	 * The metadata for md_index comes back as a String in the didl_result holder.
	 */
	static public native int tm_dmrcp_get_metadata_jni(int context,
													int md_index,
													tm_string_class_j didl_result);
    
					
	/*
	 *	Queue Management Tasks
	 */

	static public  native int tm_queue_move_to_async_jni(int queue_handle, 
													int metadata_index, 
													tm_nmc_async_resultListenerInterface aresi,
													int flags, 
													tm_int32_class_j req_idx);
	
	/**
	 * Queue operations take a queue handle where the renderer operations take a context; the code
	 * gives no way to convert between them.
	 */
	static public native int tm_queue_move_to_jni(int queue_handle, int metadata_index);
	
	static public native int tm_queue_get_metadata_async_jni(	int queue_handle,
															int metadata_index,
															int parse_flags,
															boolean return_times_len,
															tm_nmc_async_resultListenerInterface aresi,
															int flags, 
															tm_int32_class_j req_idx);
	
	/**
	 * The same get-metadata pattern as the context version, using a queue handle.
	 */
	static public native int tm_queue_get_metadata_jni(int queue_handle, int metadata_idx, tm_string_class_j metadata);
	
	/**
	 * Removes by handle alone, with no index or bookmark argument.
	 */
	static public native int tm_queue_delete_by_context_async_jni(int queue_handle, 
														tm_nmc_async_resultListenerInterface aresi,
														int flags, 
														tm_int32_class_j req_idx);
	
	/**
	 * Deletion by bookmark takes the bookmark as a String input.
	 */
	static public native int tm_queue_delete_by_bookmark_async_jni(	int queue_handle, 
																	String bookmark,
																	tm_nmc_async_resultListenerInterface aresi,
																	int flags, 
																	tm_int32_class_j req_idx);
	
	/**
	 * The async add takes the same three Strings as the synchronous tm_queue_add_metadata_jni plus
	 * the usual async arguments.
	 */
	static public native int tm_queue_add_metadata_async_jni(	int queue_handle, 
															String domain, 
															String loc_str,
															String metadata_str,
															tm_nmc_async_resultListenerInterface aresi,
															int flags, 
															tm_int32_class_j req_idx);
	
	static public native int tm_queue_add_metadata_jni(int queue_handle, String domain, String loc_str, String metadata_str);
	
	static public native int tm_queue_add_bookmark_async_jni(	int queue_handle, 
															String loc_str,
															tm_nmc_async_resultListenerInterface aresi,
															int flags, 
															tm_int32_class_j req_idx);
	
	/**
	 * Adding by bookmark takes just the location String.
	 */
	static public native int tm_queue_add_bookmark_jni(int queue_handle, String loc_str);
	
	/**
	 * The only queue operation that takes two UUID strings, source and target, instead of a queue
	 * handle.
	 */
	static public native int tm_queue_clone_async_jni(String source_mr_uuid, 
													String target_mr_uuid, 
													int timeoffset_msec,
													int operation,
													tm_nmc_async_resultListenerInterface upli,
													int requestFlags, 
													tm_int32_class_j req_idx);
	
	/**
	 * Follows the same steps as tm_dmrcp_register_callback_j but on queueListeners: store,
	 * register natively, roll back on non-zero status; a null listener unregisters.
	 */
	static public int tm_queue_register_callback_j(int context, tm_dmr_cp_queueListenerInterface qli) {

		int ret_value;

		if(qli != null) {

			System.out.format("tm_dmr_cp_j.tm_queue_register_callback_j(): %d, %s\n", context, qli.toString());
			synchronized(queueListeners) {

				// Replaces any listener already stored for this handle before the native call is
				// made.
				queueListeners.put(context, qli);
			}

			ret_value = tm_queue_register_callback_jni(context);

			if(ret_value != 0) {

				synchronized(queueListeners) {

					queueListeners.remove(Integer.valueOf(context));
				}
			}
		}
		else {

			System.out.println("tm_dmr_cp_j.tm_dmrcp_register_callback_j unregistering context: " + context);

			// The map entry is removed whatever status the native unregister returns.
			ret_value = tm_queue_unregister_callback_jni(context);

			synchronized(queueListeners) {

				queueListeners.remove(Integer.valueOf(context));
			}
		}
		return ret_value;
	}
	
	private static native int tm_queue_register_callback_jni(int queueHandle);
	private static native int tm_queue_unregister_callback_jni(int queueHandle);
		
	/**
	 * Logs every event, looks up the listener under the queueListeners lock and invokes it after
	 * the lock is released; an unknown handle drops the event.
	 */
	static public void tm_queue_callback_function_j(int context, int numItems, int eid, int mid) {
		System.out.format("tm_dmr_cp_j.tm_queue_callback_function_j(): %d, %d, %d, %d\n", context, numItems, eid, mid);
		tm_dmr_cp_queueListenerInterface qli = null;
		
		synchronized(queueListeners) {
			qli = (tm_dmr_cp_queueListenerInterface)queueListeners.get(context);
		}
		if(qli != null) {
			qli.queueCallback(context, numItems, eid, mid);
		}
	}

	/**
	 * The extracted text is returned through out_string_j, keyed by the key String and index.
	 */
	static public native int tm_queue_extract_metadata_jni(int queue_handle, String key, int index, tm_string_class_j out_string_j);	
	
	static public native int tm_queue_set_metadata_jni(int queue_handle, String srch_str, int a_idx, String item);	
	
	static public native int tm_queue_set_metadata_async_jni(	int queue_handle,
																String srch_str,
																int a_idx,
																String item,
																tm_nmc_async_resultListenerInterface aresi,
																int flags,
																tm_int32_class_j req_idx);
	
	/**
	 * Fills two holders in one call, index0 first and index second.
	 */
	static public native int tm_queue_get_playindex_jni(int queue_handle, tm_int32_class_j index0, tm_int32_class_j index);
	
	/**
	 * num_to_skip is a signed int, and the declaration sets no limit on its range.
	 */
	static public native int tm_queue_skip_async_jni(	int queue_handle, 
													int num_to_skip, 
													tm_nmc_async_resultListenerInterface aresi,
													int flags, 
													tm_int32_class_j req_idx);
	
	static public native int tm_queue_download_jni(int queue_handle, 
													tm_nmc_downloadListenerInterface dali,
													String extract_dir,
													int download_flags, 
													int metadata_index);
	
	static public  native int tm_queue_clear_async_jni(int queue_handle,
												tm_nmc_async_resultListenerInterface aresi,
												int result_flags, 
												tm_int32_class_j req_idx);
	
	static public  native int tm_queue_clear_jni(int queue_handle);
	
	/**
	 * The synchronous skip returns two values through holders, written by the native side in one
	 * call.
	 */
	static public native int tm_queue_skip_jni(	int queue_handle, int num_to_skip, tm_int32_class_j old_play_tack, tm_int32_class_j new_play_track);
	
	/**
	 * Takes only the handle, with no index argument.
	 */
	static public native int tm_queue_delete_item_jni(int queue_handle);
	
	/**
	 * Count, index and bookmark queries on a queue use the same holder-based output pattern as the
	 * context queries.
	 */
	static public native int tm_queue_get_count_jni(int queue_handle, tm_int32_class_j count);
	
	static public native int tm_queue_load_metadata_jni(int queue_handle, tm_nmc_metadataListenerInterface mdli, int flags);
	
	static public native int tm_queue_get_index_jni(int queue_handle, tm_int32_class_j index);
	
	static public native int tm_queue_go_index_jni(int queue_handle, int index);
	
	/**
	 * Unlike tm_dmrcp_get_bookmark_jni, this one selects the item by metadata_idx.
	 */
	static public native int tm_queue_get_bookmark_jni(int queue_handle, int metadata_idx, tm_string_class_j bookmark);
	
	static public native int tm_queue_go_bookmark_jni(int queue_handle, String bookmark);
	
}
