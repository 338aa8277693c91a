/*
 * Gives Java code access to a native DMS content provider: it defines constants, declares native
 * entry points, and manages per-context bookkeeping around them. Contexts are integer ids, and
 * createContext and deleteContext share a pool of these ids. createContext takes an id from the
 * pool, or asks native code for a new one when the pool is empty. deleteContext drops the
 * context's status listener and then puts the id back in the pool. A status listener table, keyed
 * by context id, links tm_dmscp_register_callback_j to tm_dmscp_callback_function_j, which hands
 * events to the stored listener. onContextsInvalid empties that table. Progress listeners follow
 * the same register-then-enable pattern, but they are stored by tm_nmc_common_j instead of here.
 */
package com.pv.nmc;

import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;

import java.util.HashMap;
import java.util.LinkedList;

public class tm_dms_cp_j
{	
	/**
	 * Selectors for a DTCP copy (0) or move (1); none of the Java methods in this class reads
	 * them.
	 */
	public static final int DMSCP_DTCP_COPY = 0;
	public static final int DMSCP_DTCP_MOVE = 1;

	/**
	 * Differs from Integer.MIN_VALUE, which createContext returns when it fails, so the two cannot
	 * be confused.
	 */
	public static final int DMSCP_DEFAULT_CONTEXT = 0;
	// ioctl comamnds
	public static final String DMSCP_IOCTL_GET_LEVEL_MEDIATYPE      = "GetLevelMediaType";
	/**
	 * Ioctl commands are plain strings, which fits the String parameter that tm_dmscp_ioctl_jni
	 * and tm_dmscp_ioctl_async_jni take.
	 */
	public static final String DMSCP_IOCTL_GET_ITEM_CACHE           = "GetDMSItemCache";
	public static final String DMSCP_IOCTL_SET_ITEM_CACHE           = "SetDMSItemCache";
	public static final String DMSCP_IOCTL_GET_ITEM_PATH            = "GetItemPath";
	public static final String DMSCP_IOCTL_SET_RESTRICTED_CONTENT_VIEW_ENABLED = "SetRestrictedContentViewEnabled";
	public static final String DMSCP_IOCTL_SET_SERVER_CONTAINERID_EVENT_MODE = "SetContainerIDEvtMode";
	public static final String DMSCP_IOCTL_GET_KNOWN_BOOKMARK_MAPPING = "GetKnownBookmarkMapping";
	public static final String DMSCP_IOCTL_GET_UPLOAD_PROTOCOL_INFO = "GetDMSUploadProtocolInfo";

	// server container ID event mode
	public static final String EVENT_CONTAINERIDS_NO			= "NO_REPORT";
	/**
	 * Mode values as strings, for use with the SetContainerIDEvtMode ioctl command named above.
	 */
	public static final String EVENT_CONTAINERIDS_REPORT	    = "REPORT_EACH_ID";
	public static final String EVENT_CONTAINERIDS_PASSTHROUGH   = "PASSTHROUGH";
	public static final String EVENT_BOOKMARK_CONTAINERID_REPORT = "REPORT_BOOKMARK_ID";

	// types of playlist
	public static final int PLAYLIST_TYPE_INVALID     = 0x0000;
	/**
	 * Each non-invalid type is one distinct bit (1, 2, 4, 8), with 0 reserved for invalid; they
	 * are ints like the playlistType parameters of the playlist natives below.
	 */
	public static final int PLAYLIST_TYPE_MUSIC       = 0x0001;
	public static final int PLAYLIST_TYPE_PICTURE     = 0x0002;
	public static final int PLAYLIST_TYPE_VIDEO       = 0x0004;
	public static final int PLAYLIST_TYPE_MIXED       = 0x0008;
	
	// format of playlist
	public static final int PLAYLIST_FORMAT_WPL = 0x0;
	
	// Bookmarks for certain Media root containers
	public static final String DMS_BOOKMARK_MUSIC = ".,music";
	/**
	 * Each bookmark is "." followed by "," and a media root; a view under that root adds a slash
	 * and the view name, so ".,music/albums" sits under ".,music".
	 */
	public static final String DMS_BOOKMARK_MUSIC_ALL = ".,music/all";
	public static final String DMS_BOOKMARK_MUSIC_ARTISTS = ".,music/artists";
	public static final String DMS_BOOKMARK_MUSIC_ALBUMS = ".,music/albums";
	public static final String DMS_BOOKMARK_MUSIC_FOLDERS = ".,music/folders";
	public static final String DMS_BOOKMARK_MUSIC_GENRE = ".,music/genre";
	public static final String DMS_BOOKMARK_MUSIC_PLAYLISTS = ".,music/playlists";
	public static final String DMS_BOOKMARK_MUSIC_ARTISTINDEX = ".,music/artistindex";
	public static final String DMS_BOOKMARK_MUSIC_ARTISTALBUM = ".,music/artistalbum";
	public static final String DMS_BOOKMARK_MUSIC_GENREARTISTALBUM = ".,music/genreartistalbum";
	public static final String DMS_BOOKMARK_MUSIC_RATING = ".,music/rating";

	public static final String DMS_BOOKMARK_PICTURES = ".,picture";
	public static final String DMS_BOOKMARK_PICTURES_ALL = ".,picture/all";
	public static final String DMS_BOOKMARK_PICTURES_ALBUMS = ".,picture/albums";
	public static final String DMS_BOOKMARK_PICTURES_DATE = ".,picture/date";
	public static final String DMS_BOOKMARK_PICTURES_FOLDERS = ".,picture/folders";
	public static final String DMS_BOOKMARK_PICTURES_KEYWORDS = ".,picture/keywords";
	public static final String DMS_BOOKMARK_PICTURES_PLAYLISTS = ".,picture/playlists";
	public static final String DMS_BOOKMARK_PICTURES_RATING = ".,picture/rating";

	public static final String DMS_BOOKMARK_VIDEO = ".,video";
	public static final String DMS_BOOKMARK_VIDEO_ACTORS = ".,video/actors";
	public static final String DMS_BOOKMARK_VIDEO_ALBUMS = ".,video/albums";
	public static final String DMS_BOOKMARK_VIDEO_FOLDERS = ".,video/folders";
	public static final String DMS_BOOKMARK_VIDEO_GENRE = ".,video/genre";
	public static final String DMS_BOOKMARK_VIDEO_PLAYLISTS = ".,video/playlists";
	public static final String DMS_BOOKMARK_VIDEO_RATING = ".,video/rating";
	public static final String DMS_BOOKMARK_VIDEO_ALL = ".,video/all";


	public static final String DMS_BOOKMARK_VIDEO_SERIES = ".,video/series";

	public static final String DMS_BOOKMARK_PLAYLISTS = ".,playlists";

	// server list type
	public static final int NMC_SERVER_LIST_TYPE_WEBDAV  = 0;
	/**
	 * Server list kinds numbered 0 to 2, held as plain ints like the inType parameter of
	 * tm_dmscp_get_server_urls_jni.
	 */
	public static final int NMC_SERVER_LIST_TYPE_PROXY = 1;
	public static final int NMC_SERVER_LIST_TYPE_STATIONARY = 2;
	
	// Transfer status
	public static final int FT_TRANSFER_STATUS_PREPARING = 0;
	/**
	 * Transfer states numbered 0 (preparing) through 4 (failed), as plain ints.
	 */
	public static final int FT_TRANSFER_STATUS_ACTIVE = 1;
	public static final int FT_TRANSFER_STATUS_COMPLETED = 2;
	public static final int FT_TRANSFER_STATUS_CANCELLED = 3;
	public static final int FT_TRANSFER_STATUS_FAILED = 4;
	
	// Transfer type
	public static final int FT_TRANSFER_TYPE_UPLOAD = 0;
	/**
	 * Transfer kinds as plain ints, of the same type as the transferType holder filled by
	 * tm_dmscp_filetransfer_status_jni.
	 */
	public static final int FT_TRANSFER_TYPE_DOWNLOAD = 1;
	public static final int FT_TRANSFER_TYPE_CANCEL = 2;
	
	/**
	 * Maps a context id, autoboxed to Integer, to its status listener. Every read and write of
	 * this raw map happens inside synchronized(listeners), so registration, removal, clearing and
	 * dispatch from different threads are serialized.
	 */
	private static HashMap listeners = new HashMap();		
	
	// create a pool of reusable contexts
	private static LinkedList reusableContexts = new LinkedList();
	
	/**
	 * Tries to create a new NMC DMS Content Provider.
	 * 
	 * @return Returns the ID of the new DMS Content Provider, or a negative number in case of an error.
	 */
	public static int createContext() {
		// Each call logs to standard output. The lock then spans both the pool lookup and the
		// native create, so no two callers can receive the same pooled id.
		System.out.println("tm_dms_cp_j.createContext()");
		synchronized( reusableContexts ) {
			// MIN_VALUE stays as the result if native creation fails; this is the negative error
			// value the javadoc describes. deleteContext never puts this value into the pool.
			int result = Integer.MIN_VALUE;
	
			// try to reuse one of the previously registered contexts
			if ( reusableContexts.size() > 0 ) {
				// Ids are taken from the front, and deleteContext also adds to the front, so the
				// most recently deleted id is reused first: delete 5, then 7, and the next two
				// calls return 7, then 5.
				result = ((Integer)reusableContexts.removeFirst()).intValue();
			} else {
				// The holder starts at MIN_VALUE, and the native create writes the new id into its
				// Value field.
				tm_int32_class_j contextId = new tm_int32_class_j( Integer.MIN_VALUE );
				// Only a native return of 0 counts as success; on any other value, result stays
				// MIN_VALUE even if Value was written.
				if ( 0 == tm_dmscp_create_context_jni( contextId ) ) {
					result = contextId.Value;
				}
			}
	
			return result;
		}
	}

	/**
	 * Destroys an existing DMS Content Provider.
	 * 
	 * @param contextId The ID of the provider to destroy.
	 */
	public static void deleteContext( int contextId ) {
		// Each call logs to standard output. Passing null goes through the unregister path, which
		// calls the native unregister and removes this id's listener entry; that status is ignored
		// here. The id is not passed to any native delete call; it is only returned to the pool
		// for createContext to hand out again.
		System.out.println("tm_dms_cp_j.deleteContext()");
		// unregister callbacks
		tm_dmscp_register_callback_j( contextId, null );
		
		// if this was a valid context, add it to the reusable list
		if ( Integer.MIN_VALUE != contextId ) {
			synchronized( reusableContexts ) {
				// A valid id goes to the front of the pool, so the next createContext call returns
				// it before any older pooled id.
				reusableContexts.addFirst( contextId );
			}
		}
	}
	
	/**
	 * This call-back method is used upon invalidation of DMS Content Provider contexts.
	 * Do not call directly.
	 */
	public static void onContextsInvalid() {
		// Removes every status listener at once, so tm_dmscp_callback_function_j afterwards finds
		// none and drops events for every id. The pool of reusable ids is left unchanged.
		synchronized ( listeners ) {
			listeners.clear();
		}
	}
	
	/**
	 * Sets the listener for any DMS Content Provider status callbacks.
	 * 
	 * @param my_listener The listener for status callbacks, or null to clear the callback function.
	 * 
	 * @return Returns a non-zero value if the operation failed.
	 */
	public static int tm_dmscp_register_callback_j( 
			int contextId,
			tm_dms_cp_statusListenerInterface my_listener ) {
	    // Holds the native return code; as in createContext, 0 means success and anything else is
	    // a failure that is passed back to the caller.
	    int result;
	    
	    if ( my_listener != null ) {
	    	// The listener is stored before the native registration runs, so the table already
	    	// holds it once callbacks are enabled. put replaces any listener previously stored for
	    	// the same id.
	    	synchronized ( tm_dms_cp_j.listeners ) {
                tm_dms_cp_j.listeners.put( contextId, my_listener );
            }
	    	
	    	// enable callback
	    	result = tm_dmscp_register_callback_jni( contextId );
	    	
			// if the callback could not be registered, remove listener from table
			if ( 0 != result ) {
				// On a non-zero result the entry is removed again, so after a failed call the id
				// has no listener, even if one was stored before the call.
				synchronized ( tm_dms_cp_j.listeners ) {	    	
	    			tm_dms_cp_j.listeners.remove( contextId );
				}
			}
	    } else {		       
	    	// For a null listener the native unregister runs first, and the entry is then removed
	    	// whatever the native result was. The table therefore drops the id even when
	    	// unregistering fails, while that failure code is still returned.
	    	result = tm_dmscp_unregister_callback_jni( contextId );
	    	
	    	synchronized ( listeners ) {
    			tm_dms_cp_j.listeners.remove( contextId );
	    	}        
	    }
	    
		return result;
	}

	/**
	 * Delivers a status event to the listener stored for contextId. The listener is looked up
	 * under the lock but called after the lock is released, so a slow listener does not hold up
	 * registration or dispatch on other threads. An id with no entry, for example after
	 * onContextsInvalid, has its event silently dropped.
	 */
	public static void tm_dmscp_callback_function_j( int contextId, int inEvent, String statusString )
	{
		tm_dms_cp_statusListenerInterface listener;		
		
		synchronized ( listeners ) {			
			listener = (tm_dms_cp_statusListenerInterface)listeners.get( contextId );
		}
		
		if ( listener != null ) {
			listener.statusCallback( contextId, inEvent, statusString );		
		}
	}

	/**
	 * Registers a progress listener for a specific DMS Content Provider.
	 * 
	 * @param contextId The ID of the DMS Content Provider for which to register the progress listener.
	 * @param listener The listener for progress callbacks, or null to clear the callback function.
	 * @param reportInterval The interval in which the callbacks should be reported.
	 * 
	 * @return Returns a non-zero value if the operation failed.
	 */
	public static int tm_dmscp_register_progress_callback_j( int contextId,
			tm_nmc_progressListenerInterface listener,
			int reportInterval ) {
	    // Follows the same order as status registration: store, enable, and roll back on failure.
	    // The listener, however, is kept by tm_nmc_common_j under the context id.
	    int result;
	    
	    if ( listener != null ) {    	
	        tm_nmc_common_j.registerProgressListener( contextId, listener );
	        // reportInterval is passed unchanged as the native's inEventCount argument.
	        result = tm_dmscp_register_progress_callback( contextId, reportInterval );
	        if ( result != 0 ) {
	            // Rolls back the stored listener so none remains for a context whose progress
	            // callback was not enabled; the native failure code is still returned.
	            tm_nmc_common_j.unregisterProgressListener( contextId );
	        }	    	
	    } else {
	    	// When clearing, the listener is removed before the native unregister, the reverse of
	    	// the status path. The native result is returned whether or not it succeeded.
	    	tm_nmc_common_j.unregisterProgressListener( contextId );
	    	result = tm_dmscp_unregister_progress_callback( contextId );
	    }
	    
	    return result;
	}	
	
	/**
	 * Every native below except tm_dmscp_fire_known_devices_jni returns an int status. Outputs
	 * come back through holder objects such as tm_int32_class_j, whose Value the native fills, as
	 * createContext reads it.
	 */
	public static native int tm_dmscp_create_context_jni( tm_int32_class_j outContextId );
	public static native int tm_dmscp_delete_context_jni( int inContextId );
	public static native int tm_dmscp_register_callback_jni( int inContextId );
	public static native int tm_dmscp_unregister_callback_jni( int inContextId );
	/**
	 * These two are package-private, so callers outside the package must use
	 * tm_dmscp_register_progress_callback_j, which also keeps tm_nmc_common_j's listener table in
	 * step.
	 */
	static native int tm_dmscp_register_progress_callback( int inContextId, int inEventCount );
	static native int tm_dmscp_unregister_progress_callback( int inContextId );
	
	public static native int tm_dmscp_get_index_jni( int inContextId, tm_int32_class_j outIndex );
	/**
	 * Navigation calls such as go_parent and go_home take only the context id, so the current
	 * position is held on the native side, per context.
	 */
	public static native int tm_dmscp_go_index_jni( int inContextId, int inIndex );
	public static native int tm_dmscp_go_parent_jni( int inContextId );
	public static native int tm_dmscp_go_home_jni( int inContextId );
	
	public static native int tm_dmscp_get_count_jni( int contextId, tm_int32_class_j outCount );
	public static native int tm_dmscp_get_bookmark_jni( int inContextId, int inIndex, tm_string_class_j outBookmark );
	public static native int tm_dmscp_go_bookmark_jni( int inContextId, String bookmark );
	public static native int tm_dmscp_go_bookmark_sorted_jni( int contextId, String bookmark, String sortOption, boolean goAsPlaylist, tm_boolean_class_j missingCaps );
	public static native int tm_dmscp_go_directory_jni( int inContextId );
	
	/**
	 * Async variants take a tm_nmc_async_resultListenerInterface, an int userdata and a
	 * tm_int32_class_j holder for a request id. The listener's resultCallback receives a context
	 * id, a request id, a result object and an error value.
	 */
	public static native int tm_dmscp_go_index_async_jni( int contextId, int index, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	public static native int tm_dmscp_go_parent_async_jni( int contextId, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );;

	public static native int tm_dmscp_get_bookmark_async_jni( int contextId, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	public static native int tm_dmscp_go_bookmark_async_jni( int contextId, String bookmarkStr, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	public static native int tm_dmscp_go_bookmark_sorted_async_jni( int contextId, String bookmark, String sortOption, boolean goAsPlaylist, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	public static native int tm_dmscp_go_directory_async_jni( int contextId, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	
	public static native int tm_dmscp_reload_metadata_async_jni( int contextId, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	
	/**
	 * Item metadata is exchanged as XML strings, either through tm_string_class_j holders or as
	 * String arguments.
	 */
	public static native int tm_dmscp_extract_metadata_jni( int inContextId, String key, int index, int format, tm_string_class_j outXmlString );
	public static native int tm_dmscp_get_metadata_jni( int inContextId, int inIndex, tm_string_class_j outXmlString );
	public static native int tm_dmscp_get_metadata_async_jni( int contextId, int index, int num, boolean UNKNOW1, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	public static native int tm_dmscp_load_metadata_jni( int inContextId, tm_nmc_metadataListenerInterface listener, int inIndex );
	public static native int tm_dmscp_set_metadata_jni( int inContextId, String xmlString, int valN1, String xmlString2 );
	public static native int tm_dmscp_set_metadata_async_jni( int contextId, String xmlString, int valN1, String xmlString2, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	
	public static native int tm_dmscp_is_directory_jni( int inContextId, tm_boolean_class_j outbool );
	public static native int tm_dmscp_get_level_jni( int inContextId, tm_int32_class_j outIndex );
	public static native int tm_dmscp_get_levelname_jni( int inContextId, int inIndex, tm_string_class_j outName );

	public static native int tm_dmscp_search_jni( int inContextId, String value );
	public static native int tm_dmscp_search_level_jni( int inContextId, String value );
	public static native int tm_dmscp_get_search_capabilities_jni( int inContextId, int inIndex, tm_string_class_j outSearch );
	
	public static native int tm_dmscp_search_async_jni( int contextId, String inSearchString, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	public static native int tm_dmscp_search_level_async_jni( int contextId, String inSearchString, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );

	/**
	 * Playlists and items are identified by string ids; newly created ids come back in
	 * tm_string_class_j holders, and counts or positions in tm_int32_class_j holders.
	 */
	public static native int tm_dmscp_playlist_create_jni( int contextId, String title, String itemId, tm_string_class_j playlistId );
	public static native int tm_dmscp_playlist_append_item_jni( int contextId, String playlistId, String itemId, tm_string_class_j newItemId );
	public static native int tm_dmscp_playlist_add_item_jni( int contextId, String playlistId, String itemId, int position, tm_string_class_j newItemId, tm_int32_class_j out );
	public static native int tm_dmscp_playlist_append_list_jni( int contextId, String playlistId, String itemIds[], tm_int32_class_j countIn );
	public static native int tm_dmscp_playlist_append_container_jni( int contextId, String playlistId, String containerId, tm_int32_class_j countIn );
	public static native int tm_dmscp_upload_playlist_async_jni( int contextId, String filePath, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	public static native int tm_dmscp_upload_playlist_jni( int contextId, tm_nmc_uploadListenerInterface listener, String localPlaylistPath, int flags, int uploadFormat, int inPlaylistType, int flags2, tm_string_class_j fileNameIn );
	public static native int tm_dmscp_playlist_get_num_items_jni( int contextId, String playlist, tm_int32_class_j outCount );
	public static native int tm_dmscp_playlist_get_item_position_jni( int contextId, String positionStr, tm_int32_class_j out);
	public static native int tm_dmscp_playlist_move_item_jni( int contextId, String bookmark, int newIndex, tm_int32_class_j out);
	public static native int tm_dmscp_playlist_create_from_playlistType_jni( int contextId, String playlistName, int playlistType, boolean xmlStringORUuidStr, tm_string_class_j xmlStringOut);
	public static native int tm_dmscp_playlist_remove_item_jni( int contextId, String xmlString );

	public static native int tm_dmscp_get_sort_capabilities_jni( int inContextId, int inIndex, tm_string_class_j outBookmark );
	public static native int tm_dmscp_set_sort_option_jni( int inContextId, String value );

	/**
	 * The only native here with no return value, so callers receive no status from it.
	 */
	public static native void tm_dmscp_fire_known_devices_jni( int inContextId );
	
	public static native int tm_dmscp_get_device_info_jni( int inContextId, int inIndex, tm_string_class_j outDeviceInfo );
	
	public static native int tm_dmscp_get_temp_bookmark_jni( int inContextId, tm_string_class_j outBookmark );
	public static native int tm_dmscp_create_bookmark_jni( int inContextId, String value, tm_string_class_j outBookmark );
	public static native int tm_dmscp_delete_object_jni( int inContextId );
	public static native int tm_dmscp_delete_object_async_jni( int contextId, String bookmark, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	public static native int tm_dmscp_upload_jni( int contextId, tm_nmc_uploadListenerInterface listener, String value, String value_, int UNKNOWN, int UNKNOWN1, tm_string_class_j cp_url, long len);
	public static native int tm_dmscp_download_jni( int inContextId, tm_nmc_downloadListenerInterface listener, String path, int flags, int inIndex2 );	
	public static native int tm_dmscp_ioctl_jni( int contextId, String filter, int val, tm_string_class_j outString );
	public static native int tm_dmscp_ioctl_async_jni( int contextId, String filter, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	/**
	 * Takes no context id, unlike the navigation and metadata calls; only a local path string and
	 * a holder for the resulting bookmark.
	 */
	public static native int tm_dmscp_get_bookmark_for_local_file_jni( String value, tm_string_class_j outBookmark );
	public static native int tm_dmscp_get_server_urls_jni( int contextId, int inType, String[] outUrls );
	public static native int tm_dmscp_get_server_urls_async_jni( int contextId, tm_nmc_async_resultListenerInterface listener, int userdata, tm_int32_class_j requestId );
	
	/**
	 * DTCP progress is reported through 64-bit holders for byte counts and a 32-bit holder for the
	 * percentage.
	 */
	public static native int tm_dmscp_dtcp_operation_start_jni( int contextId, String value, String value_, tm_int32_class_j handle );
	public static native int tm_dmscp_dtcp_operation_stop_jni( int contextId );
	public static native int tm_dmscp_dtcp_operation_getstatus_jni( int contextId, tm_int64_class_j bytesDownloaded, tm_int64_class_j totalBytes, tm_int32_class_j percent );
	public static native int tm_dmscp_dtcp_operation_release( int contextId );
	
	public static native int tm_dmscp_dtcp_move_download_enabled_jni( int contextId, tm_boolean_class_j enabled, tm_boolean_class_j value_ );
	public static native int tm_dmscp_dtcp_move_download_init_jni( int contextId, tm_string_class_j path, tm_int32_class_j handle );
	public static native int tm_dmscp_dtcp_move_download_start_jni( int contextId );
	public static native int tm_dmscp_dtcp_move_download_cancel_jni( int contextId );
	public static native int tm_dmscp_dtcp_move_download_finish_jni( int contextId );
	public static native int tm_dmscp_dtcp_move_download_status_jni( int contextId, tm_int64_class_j bytesDownloaded, tm_int64_class_j totalBytes, tm_int32_class_j percent );
	
    /**
     * Starting a transfer writes an id into a tm_int32_class_j holder. Cancel and status take an
     * int named context. Status also returns the transfer type, byte counts, percentage, uri and
     * path through holders.
     */
    public static native int tm_dmscp_filetransfer_download_jni( tm_int32_class_j transferId, String uri, String path, String options );
    public static native int tm_dmscp_filetransfer_upload_jni( tm_int32_class_j transferId, String path, String server, String uri, String options );
	public static native int tm_dmscp_filetransfer_cancel_jni( int context );
	public static native int tm_dmscp_filetransfer_status_jni( int context, tm_int32_class_j transferType, tm_int64_class_j bytesTransferred, tm_int64_class_j bytesTotal, tm_int32_class_j percent, tm_string_class_j uri, tm_string_class_j path );
			
}
