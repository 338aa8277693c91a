/*
 * Holds the shared Java side of a native library binding: error and status code constants, a
 * helper that turns a native return code into a boolean while logging it, native entry points, and
 * three listener registries. State listeners sit in a list and every one receives each
 * stateListenerCallback. Progress listeners are kept in a map keyed by integer id, and only the
 * matching one is asked for a decision. Library-status listeners sit in a second list that
 * twonkyLibListenerCallback walks. Each registry is guarded by synchronizing on its own collection
 * during register, unregister and dispatch, so listener code runs while that lock is held.
 */
package com.pv.nmc;

import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class tm_nmc_common_j
{
	/**
	 * Raw list of state listeners that also serves as its own lock. Adding does not check for
	 * duplicates, so a listener registered twice is called twice per state change.
	 */
	private static LinkedList listeners         = new LinkedList();
	/**
	 * Progress listeners keyed by the int id autoboxed to Integer; it holds one listener per id,
	 * since put replaces any earlier entry for that id.
	 */
	static HashMap            progressListeners = new HashMap();
	
	
	/**
	 * Zero is the only value castBoolReturn treats as success; every other constant below counts
	 * as failure there.
	 */
	public static final int CP_ERR_NO_ERROR                            = 0;
	public static final int CP_ERR_INVALID_INDEX                       = 1;
	public static final int CP_ERR_INVALID_PARAM                       = 2;
	public static final int CP_ERR_DEVICE_GONE                         = 3;
	public static final int CP_ERR_DEVICE_NOT_ACTIVATED                = 4;
	public static final int CP_ERR_INVALID_UPNP_DEVICE                 = 5;
	public static final int CP_ERR_NO_RESPONSE                         = 6;
	public static final int CP_ERR_BAD_RESPONSE                        = 7;
	public static final int CP_ERR_OUT_OF_MEMORY                       = 8;
	public static final int CP_ERR_NOT_FOUND                           = 9;
	public static final int CP_ERR_BUFFER_TOO_SMALL                    = 10;
	public static final int CP_ERR_POWER_DOWN                          = 11;
	public static final int CP_ERR_DUPLICATE                           = 12;
	public static final int CP_ERR_NOT_IMPLEMENTED                     = 13;
	public static final int CP_ERR_FAILED                              = 14;
	public static final int CP_ERR_USER_ABORTED                        = 20;
	public static final int CP_ERR_REJECTED_BROKEN_ACTION              = 21;
	public static final int CP_ERR_OUT_OF_RESOURCES                    = 22;
	public static final int CP_ERR_LOST_CONNECTION                     = 23;
	public static final int CP_ERR_UPLOAD_RESPONSE_CODE_UNKNOWN        = 24;
	public static final int CP_ERR_NO_SUPPORTED_OBJECTS                = 25;
	public static final int CP_ERR_CONTEXT_AMBIGUITY                   = 26;
	public static final int CP_ERR_TIMEOUT                             = 27;
	public static final int CP_ERR_CANCELLED                           = 28;
	public static final int CP_ERR_NOT_AVAILABLE                       = 29;
	/**
	 * Even though the name says OK, castBoolReturn prints this code's message to standard error
	 * and returns false for 200, because only CP_ERR_NO_ERROR counts as success.
	 */
	public static final int CP_ERR_HTTP_OK                             = 200;
	public static final int CP_ERR_INVALID_ARGS_RESPONSE               = 402;
	public static final int CP_ERR_PRECONDITION_FAILED                 = 412;
	public static final int CP_ERR_INTERNAL_ERROR                      = 500;
	public static final int CP_ERR_ACTION_FAILED_RESPONSE              = 501;
	public static final int CP_ERR_ACTION_NOT_IMPLEMENTED              = 602;
	/**
	 * 701 is shared with CP_ERR_NO_SUCH_OBJECT, and 710 and 711 are also shared by two names each.
	 * A switch can carry only one label per value, so castBoolReturn uses one name per value and
	 * prints a message covering both meanings.
	 */
	public static final int CP_ERR_TRANSITION_NOT_AVAILABLE            = 701;
	public static final int CP_ERR_NO_SUCH_OBJECT                      = 701;
	public static final int CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE  = 702;
	public static final int CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE      = 703;
	public static final int CP_ERR_REQUIRED_TAG_RESPONSE               = 704;
	public static final int CP_ERR_READ_ONLY_TAG_RESPONSE              = 705;
	public static final int CP_ERR_PARAMETER_MISMATCH_RESPONSE         = 706;
	public static final int CP_ERR_SEEK_MODE_NOT_SUPPORTED             = 710;
	public static final int CP_ERR_NO_SUCH_CONTAINER                   = 710;
	public static final int CP_ERR_RESTRICTED_OBJECT_RESPONSE          = 711;
	public static final int CP_ERR_ILLEGAL_SEEK_TARGET                 = 711;
	public static final int CP_ERR_BAD_METADATA_RESPONSE               = 712;
	public static final int CP_ERR_RESTRICTED_PARENT_RESPONSE          = 713;
	public static final int CP_ERR_ILLEGAL_MIME_TYPE                   = 714;
	public static final int CP_ERR_UNSUPPORTED_PLAY_SPEED              = 717;
	public static final int CP_ERR_INVALID_INSTANCEID                  = 718;
	public static final int CP_ERR_ACCESS_DENIED                       = 801;
	
	
	/**
	 * Returns true only for CP_ERR_NO_ERROR. Any other value prints a line to standard error and
	 * then returns false: a fixed description for listed codes, or "Unknown return code: n"
	 * otherwise. For example, 22 (CP_ERR_OUT_OF_RESOURCES) has no case, so it prints "Unknown
	 * return code: 22" and returns false. Codes 23 to 29 behave the same way.
	 */
	public static boolean castBoolReturn(int returnValue)
	{
		// Skipping the switch on success keeps a successful call silent.
		if (returnValue != CP_ERR_NO_ERROR)
		{
			switch (returnValue)
			{
				case CP_ERR_INVALID_INDEX:
					System.err.println("CP_ERR_INVALID_INDEX: Target index does not exist.");
					break;
				case CP_ERR_INVALID_PARAM:
					System.err.println("CP_ERR_INVALID_PARAM: Parameter missing or invalid.");
					break;
				case CP_ERR_DEVICE_GONE:
					System.err.println("CP_ERR_DEVICE_GONE: Specified device does not exist.");
					break;
				case CP_ERR_DEVICE_NOT_ACTIVATED:
					System.err.println("CP_ERR_DEVICE_NOT_ACTIVATED: Known device that is currently not accessible.");
					break;
				case CP_ERR_INVALID_UPNP_DEVICE:
					System.err.println("CP_ERR_INVALID_UPNP_DEVICE: Specified device does not exist.");
					break;
				case CP_ERR_NO_RESPONSE:
					System.err.println("CP_ERR_NO_RESPONSE: Failed to connect to device.");
					break;
				case CP_ERR_BAD_RESPONSE:
					System.err.println("CP_ERR_BAD_RESPONSE: Invalid response from device.");
					break;
				case CP_ERR_OUT_OF_MEMORY:
					System.err.println("CP_ERR_OUT_OF_MEMORY: Out of memory.");
					break;
				case CP_ERR_NOT_FOUND:
					System.err.println("CP_ERR_NOT_FOUND: Query led to no result.");
					break;
				case CP_ERR_BUFFER_TOO_SMALL:
					System.err.println("CP_ERR_BUFFER_TOO_SMALL: Result does not fit into provided buffer.");
					break;
				case CP_ERR_POWER_DOWN:
					System.err.println("CP_ERR_POWER_DOWN: System is being shutdown function aborted.");
					break;
				case CP_ERR_DUPLICATE:
					System.err.println("CP_ERR_DUPLICATE: Target already exists.");
					break;
				case CP_ERR_NOT_IMPLEMENTED:
					System.err.println("CP_ERR_NOT_IMPLEMENTED: Function / service not implemented.");
					break;
				case CP_ERR_FAILED:
					System.err.println("CP_ERR_FAILED: Local function failed for unknown reason.");
					break;
				case CP_ERR_USER_ABORTED:
					System.err.println("CP_ERR_USER_ABORTED: User aborted operation.");
					break;
				case CP_ERR_REJECTED_BROKEN_ACTION:
					System.err.println("CP_ERR_REJECTED_BROKEN_ACTION");
					break;
				case CP_ERR_HTTP_OK:
					System.err.println("CP_ERR_HTTP_OK: HTTP request succeeded.");
					break;
				case CP_ERR_INVALID_ARGS_RESPONSE:
					System.err.println("CP_ERR_INVALID_ARGS_RESPONSE: SOAP request with invalid arguments.");
					break;
				case CP_ERR_PRECONDITION_FAILED:
					System.err.println("CP_ERR_PRECONDITION_FAILED: State does not allow this type of request.");
					break;
				case CP_ERR_INTERNAL_ERROR:
					System.err.println("CP_ERR_INTERNAL_ERROR: Unknown internal device error.");
					break;
				case CP_ERR_ACTION_FAILED_RESPONSE:
					System.err.println("CP_ERR_ACTION_FAILED_RESPONSE: Action failed for unknown reason.");
					break;
				case CP_ERR_ACTION_NOT_IMPLEMENTED:
					System.err.println("CP_ERR_ACTION_NOT_IMPLEMENTED: Action not implemented.");
					break;
				// This single label stands for both 701 names, CP_ERR_TRANSITION_NOT_AVAILABLE and
				// CP_ERR_NO_SUCH_OBJECT, so the message cannot tell which one the caller meant.
				case CP_ERR_NO_SUCH_OBJECT:
					System.err.println("CP_ERR_TRANSITION_NOT_AVAILABLE or CP_ERR_NO_SUCH_OBJECT: State does not allow requested action, or " + "server does not find specified object.");
					break;
				case CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE:
					System.err.println("CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE: Update of object failed due to invalid supplied current value.");
					break;
				case CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE:
					System.err.println("CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE: Update of object failed due to invalid new value.");
					break;
				case CP_ERR_REQUIRED_TAG_RESPONSE:
					System.err.println("CP_ERR_REQUIRED_TAG_RESPONSE: Missing parameter.");
					break;
				case CP_ERR_READ_ONLY_TAG_RESPONSE:
					System.err.println("CP_ERR_READ_ONLY_TAG_RESPONSE: Property is read-only.");
					break;
				case CP_ERR_PARAMETER_MISMATCH_RESPONSE:
					System.err.println("CP_ERR_PARAMETER_MISMATCH_RESPONSE: Parameters do not match.");
					break;
				// Value 710 covers both CP_ERR_SEEK_MODE_NOT_SUPPORTED and
				// CP_ERR_NO_SUCH_CONTAINER.
				case CP_ERR_SEEK_MODE_NOT_SUPPORTED:
					System.err.println("CP_ERR_SEEK_MODE_NOT_SUPPORTED or CP_ERR_NO_SUCH_CONTAINER: Device does not support requested seek mode, or "
						+ "server does not find specified container.");
					break;
				// Value 711 covers both CP_ERR_RESTRICTED_OBJECT_RESPONSE and
				// CP_ERR_ILLEGAL_SEEK_TARGET.
				case CP_ERR_RESTRICTED_OBJECT_RESPONSE:
					System.err.println("CP_ERR_RESTRICTED_OBJECT_RESPONSE or CP_ERR_ILLEGAL_SEEK_TARGET: Object is read-only, or cannot seek to requested "
						+ "track or position (DMR response).");
					break;
				case CP_ERR_BAD_METADATA_RESPONSE:
					System.err.println("CP_ERR_BAD_METADATA_RESPONSE: Wrong metadata for object.");
					break;
				case CP_ERR_RESTRICTED_PARENT_RESPONSE:
					System.err.println("CP_ERR_RESTRICTED_PARENT_RESPONSE: Parent directory of object is read-only.");
					break;
				case CP_ERR_ILLEGAL_MIME_TYPE:
					System.err.println("CP_ERR_ILLEGAL_MIME_TYPE: MIME type not supported.");
					break;
				case CP_ERR_UNSUPPORTED_PLAY_SPEED:
					System.err.println("CP_ERR_UNSUPPORTED_PLAY_SPEED: Play speed not supported.");
					break;
				case CP_ERR_INVALID_INSTANCEID:
					System.err.println("CP_ERR_INVALID_INSTANCEID: InstanceID not supported");
					break;
				case CP_ERR_ACCESS_DENIED:
					System.err.println("CP_ERR_ACCESS_DENIED: No permission to access server/service.");
					break;
				// Reached for 22 through 29, which have constants but no case, and for any
				// unlisted number, including negative ones.
				default:
					System.err.println("Unknown return code: " + returnValue);
					break;
			}
		}
		// The boolean result depends only on the input value, not on which message was printed.
		return returnValue == CP_ERR_NO_ERROR;
	}
	
	/******************************************************************************************
	 * @public @static
	 * @enum `THUMB_TYPE`
	 * @brief Thumbnail types.
	 ******************************************************************************************/
	public static final int THUMBTYPE_DEVICE         = 0;
	public static final int THUMBTYPE_ITEM_ON_SERVER = 1;
	public static final int THUMBTYPE_ITEM_ON_RENDERER = 2;
	public static final int THUMBTYPE_ITEM_IN_QUEUE  = 3;
	
	/******************************************************************************************
	 * @public @static
	 * @enum `FILE_FORMAT_t` Playlist file format. Defines the file format when saving a playlist
	 * to file.
	 ******************************************************************************************/
	public static final int FILE_FORMAT_WPL    = 0;
	
	/******************************************************************************************
	 * @public @static
	 * @enum `DTCP_SESSION_STATUS_t` These are the status types for DTCP sessions.
	 ******************************************************************************************/
	public static final int DTCP_SESSION_STATE_CLOSED    = 0;
	public static final int DTCP_SESSION_STATE_INITED    = 1;
	public static final int DTCP_SESSION_STATE_STARTED   = 2;
	public static final int DTCP_SESSION_STATE_SUCCEDED  = 3;
	public static final int DTCP_SESSION_STATE_CANCELED  = 4;
	public static final int DTCP_SESSION_STATE_ERROR     = 5;
	
	/**
	 * The load-type values 1, 2 and 4 are distinct powers of two, so a bitwise OR such as 1 | 4 =
	 * 5 keeps each flag recoverable.
	 */
	public static final int NMC_LOAD_TYPE_METADATA   = 1;
	public static final int NMC_LOAD_TYPE_DEVDESCR   = 2;
	public static final int NMC_LOAD_TYPE_PROPERTIES = 4;
	
	
	/*****************************************************************************************
	 * GET function start
	 *****************************************************************************************/
	
	/******************************************************************************************
	 * @public @native
	 * @result `tm_nmcError_t` Error code
	 * @param[out] returnbuffer Receives the version string.
	 *
	 * @brief Get the current version of NMC library.
	 *
	 ******************************************************************************************/
	public static native int tm_nmc_getversion_jni(tm_string_class_j returnbuffer);
	
	
	/******************************************************************************************
	 * @public @native
	 * @result `tm_nmcError_t` Error code.
	 * @param `deviceFriendlyName[in]` The friendly name of an UPnP AV device for your library.
	 * @param `useInternalHandlerThreads[in]` Whether the library uses its internal handler threads.
	 * @param `checkDuplicateTwonkyLib[in]` Whether to test if another TwonkyLib is running on
	 * the same network.
	 * @brief Initializes the TwonkyLib.
	 ******************************************************************************************/
	public static native int nativeInit(String deviceFriendlyName, boolean useInternalHandlerThreads,
		boolean checkDuplicateTwonkyLib);
	
	/******************************************************************************************
	 * @public @native
	 * Unregisters the TwonkyLib global variables. Frees every internally allocated resource which
	 * has been already been allocated on runtime.
	 * @result `tm_nmcError_t` Error code.
	 ******************************************************************************************/
	public static native int nativeExit();

	
	/******************************************************************************************
	 * @public @callback
	 * @param `stateName` Name of the state that changed.
	 * @param `state` New value of the state.
	 *
	 * @brief Called from native code; forwards the state change to all registered state
	 * listeners.
	 ******************************************************************************************/
	public static void stateListenerCallback(String stateName, String state)
	{
		// Prints a trace line to standard output on every call, before any listener runs.
		System.out.println("stateListenerCallback()");
		// The list's lock is held for the whole walk, so register and unregister calls from other
		// threads wait until every listener has returned. A listener must not register or
		// unregister a state listener from inside stateCallback: the lock is reentrant, the list
		// would change mid-iteration, and the iterator would throw
		// ConcurrentModificationException.
		synchronized (listeners)
		{
			Iterator iter = listeners.iterator();
			while (iter.hasNext())
			{
				tm_nmc_stateListenerInterface onStateCallback = (tm_nmc_stateListenerInterface) iter.next();
				// An exception thrown by one listener leaves this loop, so the listeners after it
				// are not called for this change.
				onStateCallback.stateCallback(stateName, state);
			}
		}
	}
	
	public static native void enableStateCallback();
	
	public static native void disableStateCallback();
	
	/******************************************************************************************
	 * @public @native
	 * @result `int` Error code. Use tm_nmcError_t to evaluate.
	 * @param `timeMs[in]` The highest timeout.
	 * @brief
	 * Function will wakeup the device.
	 ******************************************************************************************/
	public static native int tm_nmc_wakeup_device_jni(int timeMs);
	
	
	/**
	 * Results come back through the holder argument isOnline, and the int return carries the
	 * status code, in the same out-parameter style as the other native calls here.
	 */
	public static native int tm_nmc_check_is_online_jni(int ctxId, tm_boolean_class_j isOnline);
	
	/******************************************************************************************
	 * @public @native
	 * @result `int` Returns 0 if all was successful, error code otherwise.
	 * @brief
	 * Function to set the default http timeout for all (asynchronous) http requests.
	 * @param `httpTimeout[in]` Defines the maximum time which shall be spent executing the request.
	 * @param `httpConnectTimeout[in]` Defines the maximum time which shall be spent connecting to
	 * the device.
	 ******************************************************************************************/
	public static native int tm_nmc_set_async_timeout(int httpTimeout, int httpConnectTimeout);
	
	
	public static native int tm_nmc_cancel_async_command(int httpRequestHandle);
	
	/******************************************************************************************
	 * @public @native
	 * @result `int` Error code. Use tm_nmcError_t to evaluate.
	 *
	 * @brief Requests the best thumbnail URI asynchronously; the result is delivered to the
	 * given listener.
	 ******************************************************************************************/
	public static native int tm_nmc_get_best_thumbnail_uri_async_jni(int ctxId, int objectType, String url, int size,
		String localItemId, boolean useFallback, tm_nmc_async_bestThumbnailListenerInterface listener, int timeout,
		tm_int32_class_j requestId);
	
	
	/**
	 * Synchronous counterpart of the async thumbnail request. The URI and the original and scaled
	 * dimensions are written into the holder arguments.
	 */
	public static native int getBestThumbnailUri(int ctxId, int objectType, String objUrl, int size,
		boolean useFallback, tm_string_class_j thumbUrl, tm_int32_class_j originalWidth, tm_int32_class_j originalHeight,
		tm_int32_class_j scaledWidth, tm_int32_class_j scaledHeight);
	
	
	/**
	 * Writes its results into the milliSeconds and isAlive holders; wakeUp is passed through to
	 * the native side.
	 */
	public static native int tm_nmc_check_device_alive_status_jni(String udn, String url, boolean wakeUp, tm_int64_class_j milliSeconds,
		tm_boolean_class_j isAlive);
	
	
	
	/**
	 * Drops every progress listener at once, so progressListenerCallback returns false for any
	 * earlier id until that id is registered again.
	 */
	public static void onContextsInvalid()
	{
		synchronized (progressListeners)
		{
			progressListeners.clear();
		}
	}
	
	/**
	 * Finds the listener stored under listenerId and returns that listener's answer for this
	 * progress report. It returns false when no listener is registered for that id, including
	 * after onContextsInvalid.
	 */
	public static boolean progressListenerCallback(int listenerId, int progressSendObject, int progressValue)
	{
		// False is the answer when the id is unknown.
		boolean rc = false;
		System.out.println("progressListenerCallback()");
		synchronized (progressListeners)
		{
			// The int id is autoboxed to Integer, which matches the keys put in by
			// registerProgressListener, because Integer equality compares values.
			tm_nmc_progressListenerInterface onProgressCallback = (tm_nmc_progressListenerInterface) progressListeners.get(listenerId);
			if (onProgressCallback != null)
			{
				rc = onProgressCallback.progressCallback(progressSendObject, progressValue);
			}
		}
		return rc;
	}
	
	/**
	 * Removing an id that was never registered leaves the map unchanged.
	 */
	static void unregisterProgressListener(int listenerId)
	{
		if (null != progressListeners)
		{
			synchronized (progressListeners)
			{
				progressListeners.remove(listenerId);
			}
		}
	}
	
	/**
	 * Registering a second listener under the same id replaces the first one, which then stops
	 * getting progress calls.
	 */
	static void registerProgressListener(int listenerId, tm_nmc_progressListenerInterface listener)
	{
		if (null != progressListeners)
		{
			synchronized (progressListeners)
			{
				progressListeners.put(listenerId, listener);
			}
		}
	}
	
	/**
	 * A null listener is ignored, so stateListenerCallback never meets a null entry. Duplicates
	 * are not filtered.
	 */
	public static void registerStateListener(tm_nmc_stateListenerInterface listener)
	{
		if (listener == null)
		{
			return;
		}
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}
	
	/**
	 * List remove deletes only the first equal entry, so a listener added twice must be removed
	 * twice. An unknown or null listener is a no-op.
	 */
	public static void unregisterStateListener(tm_nmc_stateListenerInterface listener)
	{
		if (listener == null)
		{
			return;
		}
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}
	
	
	/**
	 * A separate list and lock for library-status listeners, independent of the state-listener
	 * list.
	 */
	private static LinkedList twonkyLibStateListeners = new LinkedList();
	
	
	/**
	 * Follows the same pattern as stateListenerCallback: it holds the lock for the whole walk and
	 * passes state unchanged to each listener in registration order. A throwing listener stops the
	 * walk, and changing this list from inside libStatusCallback on the same thread would break
	 * the iteration.
	 */
	public static void twonkyLibListenerCallback(int state)
	{
		System.out.println("twonkyLibListenerCallback()");
		synchronized (twonkyLibStateListeners)
		{
			Iterator iter = twonkyLibStateListeners.iterator();
			while (iter.hasNext())
			{
				tm_nmc_twonkyLibStatusListenerInterface onTwonkyLibCallback = (tm_nmc_twonkyLibStatusListenerInterface) iter.next();
				onTwonkyLibCallback.libStatusCallback(state);
			}
		}
	}
	
	/**
	 * Unlike registerStateListener, there is no null check here. A null listener is stored, and
	 * twonkyLibListenerCallback throws NullPointerException when it reaches that entry.
	 */
	public static void registerTwonkyLibListener(tm_nmc_twonkyLibStatusListenerInterface listener)
	{
		if (twonkyLibStateListeners != null)
		{
			synchronized (twonkyLibStateListeners)
			{
				twonkyLibStateListeners.add(listener);
			}
		}
	}
	
	/**
	 * Removes only the first equal entry, and does nothing if the listener is absent.
	 */
	public static void unregisterTwonkyLibListener(tm_nmc_twonkyLibStatusListenerInterface listener)
	{
		if (twonkyLibStateListeners != null)
		{
			synchronized (twonkyLibStateListeners)
			{
				twonkyLibStateListeners.remove(listener);
			}
		}
	}
}
