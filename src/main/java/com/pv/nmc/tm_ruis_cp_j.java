/*
 * Java-side bridge to a native control point: it holds the protocol constants, pools context
 * handles, keeps a per-context registry of status listeners, and declares the native entry points.
 * A caller first obtains a context from createContext, then registers a listener for it with
 * tm_ruiscp_register_callback_j, and then passes that context to the native navigation and query
 * methods. The native side reports status through tm_ruiscp_callback_function_j, which looks up
 * the listener for the context and forwards the event to it. The listener map and the context pool
 * are static, so they are shared across all callers.
 */
package com.pv.nmc;

import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.util.HashMap;
import java.util.LinkedList;

public class tm_ruis_cp_j {
	/**
	 * Each playlist type except INVALID occupies a distinct bit, so types can be combined by OR;
	 * for example MUSIC|VIDEO is 0x5.
	 */
	public static final int PLAYLIST_TYPE_INVALID = 0x0;
	public static final int PLAYLIST_TYPE_MUSIC = 0x1;
	public static final int PLAYLIST_TYPE_PICTURE = 0x2;
	public static final int PLAYLIST_TYPE_VIDEO = 0x4;
	public static final int PLAYLIST_TYPE_MIXED = 0x8;

	public static final int PLAYLIST_FORMAT_WPL = 0;


	/**
	 * These values select how container IDs are reported in events; they are meant to be used with
	 * the SetContainerIDEvtMode ioctl named below.
	 */
	public static final String EVENT_CONTAINERIDS_NO = "NO_REPORT";
	public static final String EVENT_CONTAINERIDS_REPORT = "REPORT_EACH_ID";
	public static final String EVENT_CONTAINERIDS_PASSTHROUGH = "PASSTHROUGH";
	public static final String EVENT_BOOKMARK_CONTAINERID_REPORT = "REPORT_BOOKMARK_ID";

	public static final int RUISCP_DEFAULT_CONTEXT = 0;
	public static final int RUISCP_DTCP_COPY = 0x0;
	public static final int RUISCP_DTCP_MOVE = 0x1;


	public static final int NMC_SERVER_LIST_TYPE_WEBDAV = 0;
	public static final int NMC_SERVER_LIST_TYPE_PROXY = 1;
	public static final int NMC_SERVER_LIST_TYPE_STATIONARY = 2;

	/**
	 * These are ioctl command names passed as strings, and they are not numeric codes.
	 */
	public static final String RUISCP_IOCTL_SET_ITEM_CACHE = "SetRUISItemCache";
	public static final String RUISCP_IOCTL_GET_ITEM_CACHE = "GetRUISItemCache";
	public static final String RUISCP_IOCTL_ENABLE_PROXY = "EnableRUISProxy";
	public static final String RUISCP_IOCTL_DISABLE_PROXY = "DisableRUISProxy";
	public static final String RUISCP_IOCTL_SET_SERVER_CONTAINERID_EVENT_MODE = "SetContainerIDEvtMode";
	public static final String RUISCP_IOCTL_GET_LEVEL_MEDIATYPE = "GetLevelMediaType";
	public static final String RUISCP_IOCTL_GET_ITEM_PATH = "GetItemPath";
	public static final String RUISCP_IOCTL_GET_KNOWN_BOOKMARK_MAPPING = "GetKnownBookmarkMapping";
	public static final String RUISCP_IOCTL_GET_UPLOAD_PROTOCOL_INFO = "GetRUISUploadProtocolInfo";
	
	/**
	 * Each bookmark begins with the ".," prefix followed by a media category and an optional
	 * "/view" suffix, and is passed to tm_ruiscp_go_bookmark_jni.
	 */
	public static final String RUIS_BOOKMARK_MUSIC = ".,music";
	public static final String RUIS_BOOKMARK_MUSIC_ALBUMS = ".,music/albums";
	public static final String RUIS_BOOKMARK_MUSIC_FOLDERS = ".,music/folders";
	public static final String RUIS_BOOKMARK_MUSIC_ALL = ".,music/all";
	public static final String RUIS_BOOKMARK_MUSIC_ARTISTS = ".,music/artists";
	public static final String RUIS_BOOKMARK_MUSIC_PLAYLISTS = ".,music/playlists";
	public static final String RUIS_BOOKMARK_MUSIC_RATING = ".,music/rating";
	public static final String RUIS_BOOKMARK_MUSIC_ARTISTALBUM = ".,music/artistalbum";
	public static final String RUIS_BOOKMARK_MUSIC_ARTISTINDEX = ".,music/artistindex";
	public static final String RUIS_BOOKMARK_MUSIC_GENRE = ".,music/genre";
	public static final String RUIS_BOOKMARK_MUSIC_GENREARTISTALBUM = ".,music/genreartistalbum";
		
	public static final String RUIS_BOOKMARK_VIDEO = ".,video";
	public static final String RUIS_BOOKMARK_VIDEO_ALBUMS = ".,video/albums";
	public static final String RUIS_BOOKMARK_VIDEO_SERIES = ".,video/series";
	public static final String RUIS_BOOKMARK_VIDEO_FOLDERS = ".,video/folders";
	public static final String RUIS_BOOKMARK_VIDEO_ALL = ".,video/all";
	public static final String RUIS_BOOKMARK_VIDEO_ACTORS = ".,video/actors";
	public static final String RUIS_BOOKMARK_VIDEO_PLAYLISTS = ".,video/playlists";
	public static final String RUIS_BOOKMARK_VIDEO_RATING = ".,video/rating";
	public static final String RUIS_BOOKMARK_VIDEO_GENRE = ".,video/genre";
	
	
	public static final String RUIS_BOOKMARK_PICTURES = ".,picture";
	public static final String RUIS_BOOKMARK_PICTURES_ALBUMS = ".,picture/albums";
	public static final String RUIS_BOOKMARK_PICTURES_FOLDERS = ".,picture/folders";
	public static final String RUIS_BOOKMARK_PICTURES_ALL = ".,picture/all";
	public static final String RUIS_BOOKMARK_PICTURES_KEYWORDS = ".,picture/keywords";
	public static final String RUIS_BOOKMARK_PICTURES_PLAYLISTS = ".,picture/playlists";
	public static final String RUIS_BOOKMARK_PICTURES_RATING = ".,picture/rating";
	public static final String RUIS_BOOKMARK_PICTURES_DATE = ".,picture/date";
	
	public static final String RUIS_BOOKMARK_PLAYLISTS = ".,playlists";
	
	public static final int FT_TRANSFER_TYPE_UPLOAD = 0;
	public static final int FT_TRANSFER_TYPE_DOWNLOAD = 1;
	public static final int FT_TRANSFER_TYPE_CANCEL = 2;
	
	public static final int FT_TRANSFER_STATUS_PREPARING = 0;
	public static final int FT_TRANSFER_STATUS_ACTIVE = 1;
	public static final int FT_TRANSFER_STATUS_COMPLETED = 2;
	public static final int FT_TRANSFER_STATUS_CANCELLED = 3;
	public static final int FT_TRANSFER_STATUS_FAILED = 4;

	
	// -- ---------------------------------------------------------------------------------------------------
	// -- callback stuff
	private static HashMap listeners = new HashMap();

	/**
	 * Context ids waiting to be handed out again; createContext serves from here before asking
	 * native code for a new one.
	 */
	private static LinkedList reusableContexts = new LinkedList();

	public static int createContext() {
		System.out.println("tm_ruis_cp_j.createContext()");
		// The whole check-then-create sequence runs under the pool lock, so two callers cannot
		// both remove the same pooled id.
		synchronized(reusableContexts) {
			if (reusableContexts.size() > 0) {
				return (Integer) reusableContexts.removeFirst();
			}

			// The holder is seeded with Integer.MIN_VALUE, which is also the failure value
			// returned below, so callers must compare against -2147483648 to detect failure.
			tm_int32_class_j i32 = new tm_int32_class_j(-2147483648);
			int result = tm_ruiscp_create_context_jni(i32);
			// A native status of 0 means success; any other code is dropped and the caller sees
			// only the MIN_VALUE sentinel.
			if (result == 0) {
				return i32.Value;
			}
			return -2147483648;
		}
	}
	
	public static void onContextsInvalid() {
		// clear stale listeners
		listeners.clear();
		
		// reusableContexts is not cleared
	}

    /**
     * Passing a null listener unregisters the context and returns 14 without calling native code.
     * Otherwise, a non-zero native status is returned to the caller and leaves the context with no
     * listener.
     */
    public static int tm_ruiscp_register_callback_j(int context, tm_dms_cp_statusListenerInterface level) {
        int result = 0;
        if (level != null) {
            synchronized(tm_ruis_cp_j.listeners) {
                // The listener is stored before the native registration, so a callback that native
                // code issues for this context during or right after registration can already be
                // dispatched.
                tm_ruis_cp_j.listeners.put(context, level);
            }
            result = tm_ruis_cp_j.tm_ruiscp_register_callback_jni(context);
            if(result != 0) {
                // something went wrong, remove our callback
                synchronized(tm_ruis_cp_j.listeners) {
                    tm_ruis_cp_j.listeners.remove(context);
                }
            }                        
        }
        else {
            synchronized(tm_ruis_cp_j.listeners) {
                tm_ruis_cp_j.listeners.remove(context);
            }
            result = 14;
        }
        return result;
    }
	
	/**
	 * The listener is fetched under the lock but invoked outside it, so listener code never runs
	 * while holding the map lock. Events for a context with no listener are silently dropped.
	 */
	public static void tm_ruiscp_callback_function_j(int context, int arg1, String arg2) {
        tm_dms_cp_statusListenerInterface currentListener = null;
        synchronized(tm_ruis_cp_j.listeners) { currentListener = (tm_dms_cp_statusListenerInterface) tm_ruis_cp_j.listeners.get(context); }
        if (currentListener != null) {
            currentListener.statusCallback(context, arg1, arg2);
        }
    }	
	
	// --
	
	
	public static native int tm_ruiscp_create_context_jni (tm_int32_class_j context);
	public static native int tm_ruiscp_register_callback_jni (int context);
	
	public native static int tm_ruiscp_get_compatible_uis(int context, int protocolInfo,tm_string_class_j result);
	
	public native static int tm_ruiscp_go_bookmark_jni(int context, String bookmark);
	public native static int tm_ruiscp_go_index_jni(int context, int index);
	public native static int tm_ruiscp_get_index_jni(int context, tm_int32_class_j index);
	public native static int tm_ruiscp_get_count_jni(int context, tm_int32_class_j count);	
	public native static int tm_ruiscp_get_bookmark_jni(int context, int index, tm_string_class_j bookmark);	
	public native static int tm_ruiscp_extract_metadata_jni(int context, String DataToParse, int dataSize, int playlistType, tm_string_class_j idlist);
}
