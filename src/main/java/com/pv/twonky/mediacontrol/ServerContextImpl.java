/*
 * Exposes a native media-server control point context through the ServerContext interface:
 * browsing, searching, metadata reads and writes, playlist editing, upload, download and server
 * status events. A static factory first gets a context id from the native layer, and the instance
 * passes that id (mContext, held by the base class) to every native call it makes. Most public
 * methods first call checkValid() and return a neutral value (null, false, 0 or -1) when it fails.
 * Synchronous calls give the native layer mutable holder objects and read back their Value.
 * Asynchronous calls build an AsyncHandler, then either wrap it as an AsyncOperation or release
 * it. Server status events arrive through one native callback that an ObserverSet installs and
 * hands to its proxy.
 */
package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_dms_cp_statusListenerInterface;
import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_progressListenerInterface;
import com.pv.twonky.metadata.MediaContainerMetadata;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.Metadata;
import com.pv.twonky.metadata.ServerMetadata;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.ObserverSet;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The doClose, doIoCtl, doIoCtlAsync and doSetProgressListener overrides route ContextBaseImpl's
 * generic operations to the server control point functions; everything else implements
 * ServerContext directly.
 */
class ServerContextImpl extends ContextBaseImpl implements ServerContext {
    
    /**
     * Instantiates a new server context impl.
     *
     * @param id the id
     */
    private ServerContextImpl(int id) {
        // The constructor is private, so instances come only from createServerContext, after the
        // native layer has produced a valid id.
        super(id);
        // Container-ID update events are switched to pass-through mode at once, so status
        // callbacks can report them through the listener set below. A failure here does not abort
        // construction; the context is still usable.
        if (!ioCtl("SetContainerIDEvtMode PASSTHROUGH")) {
            Log.w(TAG, "Failed to set server update event mode: "
                    + MediaControlResult.getLastResult());
            // The failed ioCtl left an error as the last result. Clearing it keeps the next caller
            // from mistaking this start-up failure for a failure of its own call.
            MediaControlResult.clearLastResult();
        }    
    }

    // ------------------- Server status listeners ----------------------
    
    ServerContext mThis = this;

    /**
     * Holds the ServerStatusListeners. installListener and uninstallListener attach and detach one
     * native status callback for this context. Every event passes through that single callback and
     * is delivered through the set's proxy, so the native layer never sees the individual
     * listeners.
     */
    ObserverSet mServerStatusListeners = new ObserverSet(ServerStatusListener.class) {
        
        @Override
        protected void installListener() {
            // Registration is per context: the callback is tied to mContext and receives an action
            // code plus a device string for each event.
            tm_dms_cp_j.tm_dmscp_register_callback_j(mContext, new tm_dms_cp_statusListenerInterface() {
            
            @Override
            public void statusCallback(int param1, int action, String devices) {
                // The proxy comes from the set at each event, so listeners added or removed
                // between events are reflected in the next dispatch.
                ServerStatusListener proxy = (ServerStatusListener) mServerStatusListeners.proxy();
                Bookmark first = null;
                Set<Bookmark> set = null;
                // Only the action codes 1, 2, 3, 4 and 8 are handled. Any other code falls through
                // the switch, and no listener is called for it.
                switch (action) {
                case 1:
                    // For a single-device update the device string becomes one bookmark (or null
                    // if it does not parse), and no set of changed objects is passed.
                    proxy.onServerUpdated(mThis, Bookmark.toBookmarkOrNull(devices), null);
                    break;
                
                case 8:
                    proxy.onServerOfflineLoaded(mThis, Bookmark.toBookmarkOrNull(devices));
                    break;
                
                case 4:
                    proxy.onServerDetected(mThis, Bookmark.toBookmarkOrNull(devices));
                    break;
                
                // This update carries a comma-separated list in which only the entries at even
                // positions are used, as the loop below steps by two.
                case 3:
                    // String.split never returns null, and it gives an empty array only when the
                    // string holds nothing but commas (for example ",,"). An empty string gives
                    // one empty entry instead.
                    String[] splitValues = devices.split(",");
                    if (splitValues == null || splitValues.length <= 0) {
                        proxy.onServerUpdated(mThis, null, null);
                    } else {
                        set = new HashSet<Bookmark>();
                        // Example: devices "a,b,c,d" splits into four entries; i takes 0 and 2, so
                        // only "a" and "c" are turned into bookmarks, while "b" and "d" are
                        // skipped.
                        for (int i= 0; i < splitValues.length; i += 2) {
                            // createBookmark goes through the native layer and returns null when
                            // the context is invalid or the path does not resolve. Such entries
                            // are dropped rather than added as nulls.
                            Bookmark bmk = createBookmark(splitValues[i]);
                            if (bmk != null) {
                                set.add(bmk);
                                if (first == null) {
                                    // first records the device bookmark of the first entry that
                                    // converted. Listeners therefore get both the device and the
                                    // individual changed bookmarks.
                                    first = bmk.getDeviceBookmark();
                                }
                            }
                        }

                        // When no entry converted, the set is dropped to null. The device is then
                        // taken from the context's current bookmark, which may also be null if the
                        // context has no position.
                        if (set.size() == 0) {
                            set = null;
                            first = getBookmark();
                            if (first != null) {
                                first = first.getDeviceBookmark();
                            }
                        }
                        proxy.onServerUpdated(mThis, first, set);
                    }
                    
                    break;

                case 2:
                    proxy.onServerLost(mThis, Bookmark.toBookmarkOrNull(devices));
                    break;
                }
            }});
        }
        
        // Passing null as the callback detaches the native status callback for this context.
        @Override
        protected void uninstallListener() {
            tm_dms_cp_j.tm_dmscp_register_callback_j(mContext, null);
        }
    };

    // ------------------ Package entries ------------------

    static final String TAG = "ServerContext";

    // ------------------ Private Statics ------------------

    /**
     * Creates the context.
     *
     * @return the context id, or -1 on failure
     */
    private static int createContext() {
        // The holder starts at -1 so a native call that reports success but writes no id is still
        // treated as a failure.
        tm_int32_class_j c = new tm_int32_class_j(-1);
        // The id is returned only when check accepts the native result code and the holder was
        // changed from -1; otherwise -1 signals failure to createServerContext.
        return check(tm_dms_cp_j.tm_dmscp_create_context_jni(c)) && c.Value != -1 ? c.Value : -1;
    }

    /**
     * Creates the server context.
     *
     * @return the server context impl
     */
    static ServerContextImpl createServerContext() {
        int id = createContext();
        // A failed native creation yields null rather than an object with an unusable id, so
        // callers must test the result.
        return id == -1 ? null : new ServerContextImpl(id);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#addContainerToPlaylist(com.pv.twonky.mediacontrol.Bookmark, com.pv.twonky.mediacontrol.Bookmark)
     */
    @Override
    public int addContainerToPlaylist(Bookmark bmk, Bookmark playlist) {
        // The bookmark overload converts both bookmarks to their string form and reuses the string
        // overload below.
        return !checkValid() ? 0 : addContainerToPlaylist(bmk.toString(), playlist.toString());
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#addContainerToPlaylist(java.lang.String, java.lang.String)
     */
    @Override
    public int addContainerToPlaylist(String bmk, String playlist) {
        if (!checkValid()) {
            return 0;
        }

        // The count holder starts at 0. The result of check is not used, so the count left in the
        // holder is returned, and it stays 0 if the native call does not write it.
        tm_int32_class_j nItems = new tm_int32_class_j(0);
        check(tm_dms_cp_j.tm_dmscp_playlist_append_container_jni(mContext, bmk, playlist, nItems));
        return nItems.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#addServerStatusListener(com.pv.twonky.mediacontrol.ServerStatusListener)
     */
    @Override
    public void addServerStatusListener(ServerStatusListener l) {
        // Adding a listener goes through the ObserverSet, which manages installation of the native
        // callback above.
        mServerStatusListeners.add(l);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#addToPlaylist(com.pv.twonky.mediacontrol.Bookmark, com.pv.twonky.mediacontrol.Bookmark[])
     */
    @Override
    public int addToPlaylist(Bookmark playlist, Bookmark[] items) {
        if (!checkValid()) {
            return 0;
        }

        // The array is filled from its last index down to 0. Order matches the input, so
        // itemPaths[i] is always the string form of items[i].
        String[] itemPaths = new String[items.length];
        for (int i = itemPaths.length; --i >= 0;) {
            itemPaths[i] = items[i].toString();
        }

        // The native call reports how many items were appended, and that count is passed straight
        // back.
        return addToPlaylist(playlist.toString(), itemPaths);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#addToPlaylist(java.lang.String, java.lang.String[])
     */
    @Override
    public int addToPlaylist(String playlist, String[] items) {
        if (!checkValid()) {
            return 0;
        }

        tm_int32_class_j nItems = new tm_int32_class_j(0);
        check(tm_dms_cp_j.tm_dmscp_playlist_append_list_jni(mContext, playlist, items, nItems));
        return nItems.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#addToPlaylist(com.pv.twonky.mediacontrol.Bookmark, com.pv.twonky.mediacontrol.Bookmark)
     */
    @Override
    public Bookmark addToPlaylist(Bookmark playlist, Bookmark item) {
        // The string overload returns the new item's path. Here it is turned back into a Bookmark,
        // or null when no path came back.
        return !checkValid() ? null
                : Bookmark.toBookmarkOrNull(addToPlaylist(playlist.toString(), item.toString()));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#addToPlaylist(com.pv.twonky.mediacontrol.Bookmark, com.pv.twonky.mediacontrol.Bookmark, int)
     */
    @Override
    public Bookmark addToPlaylist(Bookmark playlist, Bookmark item, int position) {
        // Same as the overload above, except that position tells the native call where in the
        // playlist to insert the item.
        return !checkValid() ? null
                : Bookmark.toBookmarkOrNull(addToPlaylist(playlist.toString(), item.toString(),
                        position));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#addToPlaylist(java.lang.String, java.lang.String)
     */
    @Override
    public String addToPlaylist(String playlist, String item) {
        if (!checkValid()) {
            return null;
        }

        // The holder starts null, so a failed append returns null unless the native call writes a
        // value anyway.
        tm_string_class_j res = new tm_string_class_j(null);
        check(tm_dms_cp_j.tm_dmscp_playlist_append_item_jni(mContext, playlist, item, res));
        return res.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#addToPlaylist(java.lang.String, java.lang.String, int)
     */
    @Override
    public String addToPlaylist(String playlist, String item, int position) {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j res = new tm_string_class_j(null);
        // The trailing null argument is passed unchanged to the native call, so no extra output is
        // requested.
        check(tm_dms_cp_j.tm_dmscp_playlist_add_item_jni(mContext, playlist, item, position, res,
                null));
        return res.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#createBookmark(java.lang.String)
     */
    @Override
    public Bookmark createBookmark(String path) {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j res = new tm_string_class_j(null);
        // The native layer resolves the path against this context and writes the bookmark string,
        // which toBookmarkOrNull turns into null when absent.
        check(tm_dms_cp_j.tm_dmscp_create_bookmark_jni(mContext, path, res));
        return Bookmark.toBookmarkOrNull(res.Value);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#createPlaylist(java.lang.String, com.pv.twonky.mediacontrol.Bookmark)
     */
    @Override
    public Bookmark createPlaylist(String name, Bookmark bmk) {
        // Delegates to the string overload with the parent's string form, and wraps the returned
        // path as a Bookmark.
        return !checkValid() ? null : Bookmark.toBookmarkOrNull(createPlaylist(name,
                bmk.toString()));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#createPlaylist(java.lang.String, com.pv.twonky.mediacontrol.MediaType)
     */
    @Override
    public Bookmark createPlaylist(String name, MediaType type) {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j res = new tm_string_class_j(null);
        // The media type is passed as its numeric code together with a fixed true flag. The new
        // playlist's bookmark string comes back in res.
        check(tm_dms_cp_j.tm_dmscp_playlist_create_from_playlistType_jni(mContext, name,
                type.getCode(), true, res));
        return Bookmark.toBookmarkOrNull(res.Value);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#createPlaylist(java.lang.String, java.lang.String)
     */
    @Override
    public String createPlaylist(String name, String parent) {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j res = new tm_string_class_j(null);
        // parent is a bookmark path string, and the new playlist's path is read back from the
        // holder.
        check(tm_dms_cp_j.tm_dmscp_playlist_create_jni(mContext, name, parent, res));
        return res.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#deleteObject()
     */
    @Override
    public boolean deleteObject() {
        // Deletes the object at the context's current position; no bookmark argument is taken.
        return !checkValid() ? false : check(tm_dms_cp_j.tm_dmscp_delete_object_jni(mContext));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#deleteObjectAsync(com.pv.twonky.mediacontrol.Bookmark, com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation deleteObjectAsync(Bookmark bmk, AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }

        // Pattern shared by every async method here: the handler is both the native result
        // listener and the owner of the operation id holder. If the native call fails to queue,
        // the handler is released at once and null is returned; otherwise wrap() gives the caller
        // an AsyncOperation. A NullHandler is used where no result value is returned.
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
        boolean queued = check(tm_dms_cp_j.tm_dmscp_delete_object_async_jni(mContext,
                bmk.toString(), handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#disableRatingContentBrowsing()
     */
    @Override
    public boolean disableRatingContentBrowsing() {
        // Sent as a plain ioctl command string; the return reports whether the command succeeded.
        return ioCtl("SetRestrictedContentViewEnabled 0");
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ContextBaseImpl#doClose()
     */
    @Override
    void doClose() {
        // Teardown order matters: the status listener set and the progress callback are shut down
        // while mContext still names a live native context, and only then is that context deleted.
        mServerStatusListeners.close(true);
        tm_dms_cp_j.tm_dmscp_register_progress_callback_j(mContext, null, 0);
        tm_dms_cp_j.tm_dmscp_delete_context_jni(mContext);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ContextBaseImpl#doIoCtl(java.lang.String, com.pv.types.tm_string_class_j)
     */
    @Override
    int doIoCtl(String command, tm_string_class_j what) {
        // The 0 argument is passed through to the native ioctl, and the reply is written into what
        // for the base class to read.
        return tm_dms_cp_j.tm_dmscp_ioctl_jni(mContext, command, 0, what);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ContextBaseImpl#doIoCtlAsync(java.lang.String, com.pv.nmc.tm_nmc_async_resultListenerInterface, int, com.pv.types.tm_int32_class_j)
     */
    @Override
    int doIoCtlAsync(String command, tm_nmc_async_resultListenerInterface listener, int evtMsk,
            tm_int32_class_j idHolder) {
        // evtMsk and idHolder come from the base class's async ioctl path and are forwarded
        // unchanged.
        return tm_dms_cp_j.tm_dmscp_ioctl_async_jni(mContext, command, listener, evtMsk, idHolder);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ContextBaseImpl#doSetProgressListener(com.pv.nmc.tm_nmc_progressListenerInterface, int)
     */
    @Override
    int doSetProgressListener(tm_nmc_progressListenerInterface listener, int interval) {
        // Passing a null listener with interval 0, as doClose does, detaches the progress
        // callback.
        return tm_dms_cp_j.tm_dmscp_register_progress_callback_j(mContext, listener, interval);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#download(java.lang.String, int, java.io.OutputStream)
     */
    @Override
    public boolean download(String bmk, int flags, OutputStream out) {
        if (!checkValid()) {
            return false;
        }

        // The OutputStream is wrapped so the native download can write its data into it.
        DownloadStreamWrapper dlStream = new DownloadStreamWrapper(out);
        // Returns only whether check accepts the result code; the data itself has gone to out.
        return check(tm_dms_cp_j.tm_dmscp_download_jni(mContext, dlStream, bmk, flags, 0));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#enableRatingContentBrowsing()
     */
    @Override
    public boolean enableRatingContentBrowsing() {
        return ioCtl("SetRestrictedContentViewEnabled 1");
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#extractMetadata(java.lang.String, int)
     */
    @Override
    public String extractMetadata(String key, int index) {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j res = new tm_string_class_j(null);
        // A failed call and an empty string both end up as null. Callers therefore see null both
        // for a missing value and for an empty one.
        if (!check(tm_dms_cp_j.tm_dmscp_extract_metadata_jni(mContext, key, index, 0, res))
                || (res.Value != null && res.Value.length() == 0)) {
            res.Value = null;
        }
        return res.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#fireKnownServers()
     */
    @Override
    public void fireKnownServers() {
        // Not guarded by checkValid. The native layer is asked to report the known devices again,
        // which can reach the status listeners as new events.
        tm_dms_cp_j.tm_dmscp_fire_known_devices_jni(mContext);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getBookmark()
     */
    @Override
    public Bookmark getBookmark() {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j res = new tm_string_class_j(null);
        // The current position is read as a bookmark string; null when the native call writes
        // nothing.
        check(tm_dms_cp_j.tm_dmscp_get_bookmark_jni(mContext, 0, res));
        return Bookmark.toBookmarkOrNull(res.Value);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getBookmarkAsync(com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation getBookmarkAsync(AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }

        // A StringToBookmarkHandler is used here because the async result is a bookmark string
        // that the handler converts for the listener.
        AsyncHandler.StringToBookmarkHandler handler = new AsyncHandler.StringToBookmarkHandler(
                listener);
        boolean queued = check(tm_dms_cp_j.tm_dmscp_get_bookmark_async_jni(mContext, handler,
                AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getCount()
     */
    @Override
    public int getCount() {
        if (!checkValid()) {
            return 0;
        }

        tm_int32_class_j cnt = new tm_int32_class_j(0);
        // The count stays 0 if the native call fails without writing the holder.
        check(tm_dms_cp_j.tm_dmscp_get_count_jni(mContext, cnt));
        return cnt.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getCurrentLevelMediaType()
     */
    @Override
    public MediaType getCurrentLevelMediaType() {
        if (!checkValid()) {
            return null;
        }

        // The level type comes back as a string. Only the four exact names below are mapped, and
        // anything else, including null, becomes UNKNOWN.
        String type = ioCtl("GetLevelMediaType", null);
        return "Audio".equals(type) ? MediaType.AUDIO
                : ("Image".equals(type) ? MediaType.IMAGE
                        : ("Playlist".equals(type) ? MediaType.PLAYLIST
                                : ("Video".equals(type) ? MediaType.VIDEO : MediaType.UNKNOWN)));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getDeviceInfo()
     */
    @Override
    public String getDeviceInfo() {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j deviceInfos = new tm_string_class_j(null);
        // Device information is returned as the raw string the native layer writes, without
        // parsing.
        check(tm_dms_cp_j.tm_dmscp_get_device_info_jni(mContext, 0, deviceInfos));
        return deviceInfos.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getGlobalItemRequestCount()
     */
    @Override
    public int getGlobalItemRequestCount() {
        // Reads the item cache setting through the int-returning ioCtl overload. The "global"
        // argument selects the global value instead of the context's own one.
        return checkValid() ? ioCtl("GetDMSItemCache global", 0) : 0;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getIndex()
     */
    @Override
    public int getIndex() {
        if (!checkValid()) {
            return -1;
        }

        // The holder starts at -1, so -1 is what a failed call returns unless the native call
        // writes something else.
        tm_int32_class_j ndx = new tm_int32_class_j(-1);
        check(tm_dms_cp_j.tm_dmscp_get_index_jni(mContext, ndx));
        return ndx.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getItemPath()
     */
    @Override
    public String getItemPath() {
        // The item path is read through the string ioctl with a null default, so failures return
        // null.
        return checkValid() ? ioCtl("GetItemPath", null) : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getItemRequestCount()
     */
    @Override
    public int getItemRequestCount() {
        // Same as getGlobalItemRequestCount but without "global", so it reads this context's own
        // value.
        return checkValid() ? ioCtl("GetDMSItemCache", 0) : 0;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getKnownBookmarkMapping(com.pv.twonky.mediacontrol.WellKnownBookmark)
     */
    @Override
    public Bookmark getKnownBookmarkMapping(WellKnownBookmark known) {
        // Builds the command from the enum's string form, for example "GetKnownBookmarkMapping "
        // followed by the constant. The reply is turned into a Bookmark or null.
        return !checkValid() ? null : Bookmark.toBookmarkOrNull(ioCtl(
                "GetKnownBookmarkMapping " + known.toString(), null));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getLevel()
     */
    @Override
    public int getLevel() {
        if (!checkValid()) {
            return 0;
        }

        tm_int32_class_j lv = new tm_int32_class_j(0);
        // Level 0 is what loadMetadata treats as the server level. The holder's 0 is also what
        // comes back on failure.
        check(tm_dms_cp_j.tm_dmscp_get_level_jni(mContext, lv));
        return lv.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getLevelName()
     */
    @Override
    public String getLevelName() {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j name = new tm_string_class_j(null);
        // The 0 argument is passed to the native call unchanged, and the level name is written
        // into the holder.
        check(tm_dms_cp_j.tm_dmscp_get_levelname_jni(mContext, 0, name));
        return name.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getMetadata()
     */
    @Override
    public String getMetadata() {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j metadata = new tm_string_class_j(null);
        // Returns the current object's metadata as the raw string from the native layer, without
        // parsing.
        check(tm_dms_cp_j.tm_dmscp_get_metadata_jni(mContext, 0, metadata));
        return metadata.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getMetadataAsync(int, int, boolean, com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation getMetadataAsync(int groupFlags, int mappedFlags, boolean devMetadata,
            AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }

        // An IdentityHandler passes the async result to the listener unchanged. The flags select
        // which metadata is fetched and are forwarded as given.
        AsyncHandler.IdentityHandler handler = new AsyncHandler.IdentityHandler(listener);
        boolean queued = check(tm_dms_cp_j.tm_dmscp_get_metadata_async_jni(mContext, groupFlags,
                mappedFlags, devMetadata, handler, AsyncHandler.toInt(timeout),
                handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getNumPlaylistItems(com.pv.twonky.mediacontrol.Bookmark)
     */
    @Override
    public int getNumPlaylistItems(Bookmark playlist) {
        // Delegates to the string overload with the playlist's string form, and returns 0 on an
        // invalid context.
        return checkValid() ? getNumPlaylistItems(playlist.toString()) : 0;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getNumPlaylistItems(java.lang.String)
     */
    @Override
    public int getNumPlaylistItems(String p) {
        if (!checkValid()) {
            return 0;
        }

        // The item count is left in the holder; 0 when the call does not write it.
        tm_int32_class_j num = new tm_int32_class_j(0);
        check(tm_dms_cp_j.tm_dmscp_playlist_get_num_items_jni(mContext, p, num));
        return num.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getPlaylistItemPosition(com.pv.twonky.mediacontrol.Bookmark)
     */
    @Override
    public int getPlaylistItemPosition(Bookmark bmk) {
        // The bookmark overload returns -1 for an invalid context, while the string overload it
        // calls returns 0 in that case.
        return checkValid() ? getPlaylistItemPosition(bmk.toString()) : -1;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getPlaylistItemPosition(java.lang.String)
     */
    @Override
    public int getPlaylistItemPosition(String bmk) {
        if (!checkValid()) {
            return 0;
        }

        // The holder starts at 0, and that value is returned if the native call does not write a
        // position.
        tm_int32_class_j position = new tm_int32_class_j(0);
        check(tm_dms_cp_j.tm_dmscp_playlist_get_item_position_jni(mContext, bmk, position));
        return position.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getSearchCapabilities()
     */
    @Override
    public String[] getSearchCapabilities() {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j caps = new tm_string_class_j(null);
        // On success an empty reply becomes an empty array and "a,b" becomes {"a", "b"}. On
        // failure null is returned.
        return check(tm_dms_cp_j.tm_dmscp_get_search_capabilities_jni(mContext, 0, caps)) ? (caps.Value
                .length() == 0 ? new String[0] : caps.Value.split(",")) : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getServerUrls(com.pv.twonky.mediacontrol.ServerType)
     */
    @Override
    public String[] getServerUrls(ServerType type) {
        if (!checkValid()) {
            return null;
        }

        // numUrls starts at 32 and capacity at 0, so the first pass allocates 32 slots. The native
        // call returns how many URLs exist, which may exceed the array it filled.
        String[] result = null;
        int numUrls = 32;
        int capacity = 0;
        // grow the buffer until the native call returns fewer URLs than it can hold
        while (numUrls >= capacity) {
            // Example: a reply of 40 into 32 slots makes the next pass allocate exactly 40. A
            // reply equal to capacity means the array may be full, so the next pass doubles it: 32
            // becomes 64, and 40 becomes 80.
            numUrls = (numUrls > capacity) ? numUrls : 2 * capacity;
            result = new String[numUrls];
            capacity = numUrls;
            numUrls = tm_dms_cp_j.tm_dmscp_get_server_urls_jni(mContext, type.mId, result);
        }
        // The array is trimmed to the reported count. A reply of 5 into 32 slots returns a
        // 5-element array, and a reply equal to capacity never reaches here.
        if (numUrls < capacity) {
            String[] buf = new String[numUrls];
            System.arraycopy(result, 0, buf, 0, numUrls);
            result = buf;
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getServerUrlsAsync(com.pv.twonky.mediacontrol.ServerType, com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation getServerUrlsAsync(ServerType type, AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }

        AsyncHandler.IdentityHandler handler = new AsyncHandler.IdentityHandler(listener);
        // Unlike the other native calls here, this one receives no mContext, only the server type
        // id and the handler.
        boolean queued = check(tm_dms_cp_j.tm_dmscp_get_server_urls_async_jni(type.mId,
                handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));

        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getSortCapabilities()
     */
    @Override
    public String[] getSortCapabilities() {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j caps = new tm_string_class_j(null);
        int res = tm_dms_cp_j.tm_dmscp_get_sort_capabilities_jni(mContext, 0, caps);
        check(res);
        // On failure null is returned. Otherwise an empty reply gives an empty array, and a
        // comma-separated reply is split into one entry per option.
        return check(res) ? (caps.Value.length() == 0 ? new String[0] : caps.Value.split(","))
                : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getTempBookmark()
     */
    @Override
    public Bookmark getTempBookmark() {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j bmk = new tm_string_class_j(null);
        // The temporary bookmark string is converted, so a missing value yields null.
        check(tm_dms_cp_j.tm_dmscp_get_temp_bookmark_jni(mContext, bmk));
        return Bookmark.toBookmarkOrNull(bmk.Value);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#getUploadProtocolInfo(java.lang.String)
     */
    @Override
    public String getUploadProtocolInfo(String path) {
        // path is appended to the command after a space, and the reply string, or null, is
        // returned as is.
        return checkValid() ? ioCtl("GetDMSUploadProtocolInfo " + path, null) : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#goBookmark(com.pv.twonky.mediacontrol.Bookmark)
     */
    @Override
    public boolean goBookmark(Bookmark bmk) {
        // Moves the context to the bookmarked position, and returns whether check accepted the
        // native result.
        return !checkValid() ? false : check(tm_dms_cp_j.tm_dmscp_go_bookmark_jni(mContext,
                bmk.toString()));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#goBookmarkAsync(com.pv.twonky.mediacontrol.Bookmark, com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation goBookmarkAsync(Bookmark bmk, AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }

        // Async form of goBookmark; the outcome reaches the listener through the handler, not
        // through a return value.
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
        boolean queued = check(tm_dms_cp_j.tm_dmscp_go_bookmark_async_jni(mContext,
                bmk.toString(), handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#goBookmarkSorted(com.pv.twonky.mediacontrol.Bookmark, java.lang.String, boolean)
     */
    @Override
    public boolean goBookmarkSorted(Bookmark bmk, String sortOption, boolean goAsPlaylist) {
        if (!checkValid()) {
            return false;
        }

        // A holder is created only when goAsPlaylist is true; otherwise null is passed and the
        // native call cannot report missing capabilities.
        tm_boolean_class_j missingCaps = goAsPlaylist ? new tm_boolean_class_j(false) : null;
        int res = tm_dms_cp_j.tm_dmscp_go_bookmark_sorted_jni(mContext,
                bmk.toString(), sortOption, goAsPlaylist, missingCaps);
        // When the native layer flags missing capabilities, INVALID_PARAM is recorded as the last
        // result and true is returned without consulting res. Callers must read the last result to
        // tell this case apart.
        if (missingCaps != null && missingCaps.Value) {
            MediaControlResult.setLastResult(MediaControlResult.INVALID_PARAM);
            return true;
        }
        return check(res);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#goBookmarkSortedAsync(com.pv.twonky.mediacontrol.Bookmark, java.lang.String, boolean, com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation goBookmarkSortedAsync(Bookmark bmk, String sortOption,
            boolean goAsPlaylist, AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }
        // The handler is created with Boolean.FALSE as its initial result value, alongside the
        // listener.
        AsyncHandler.IdentityHandler handler = new AsyncHandler.IdentityHandler(listener,
                Boolean.FALSE);
        boolean queued = check(tm_dms_cp_j.tm_dmscp_go_bookmark_sorted_async_jni(mContext,
                bmk.toString(), sortOption, goAsPlaylist, handler, AsyncHandler.toInt(timeout),
                handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#goDirectory()
     */
    @Override
    public boolean goDirectory() {
        // Descends into the current object as a directory, and returns whether check accepted the
        // result.
        return !checkValid() ? false : check(tm_dms_cp_j.tm_dmscp_go_directory_jni(mContext));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#goDirectoryAsync(com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation goDirectoryAsync(AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }

        // Async form of goDirectory with the same queue-or-release handling as above.
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
        boolean queued = check(tm_dms_cp_j.tm_dmscp_go_directory_async_jni(mContext, handler,
                AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#goHome()
     */
    @Override
    public boolean goHome() {
        // Returns the context to its top level; there is no async form in this class.
        return !checkValid() ? false : check(tm_dms_cp_j.tm_dmscp_go_home_jni(mContext));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#goIndex(int)
     */
    @Override
    public boolean goIndex(int index) {
        // index selects an entry at the current level and is passed through unchecked.
        return !checkValid() ? false : check(tm_dms_cp_j.tm_dmscp_go_index_jni(mContext, index));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#goIndexAsync(int, com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation goIndexAsync(int index, AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }
        // Async form of goIndex; index is forwarded unchanged to the native call.
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
        boolean queued = check(tm_dms_cp_j.tm_dmscp_go_index_async_jni(mContext, index, handler,
                AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#goParent()
     */
    @Override
    public boolean goParent() {
        // Moves the context one level up, and returns whether check accepted the native result.
        return !checkValid() ? false : check(tm_dms_cp_j.tm_dmscp_go_parent_jni(mContext));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#goParentAsync(com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation goParentAsync(AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }
        // Async form of goParent with the same queue-or-release handling as above.
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
        boolean queued = check(tm_dms_cp_j.tm_dmscp_go_parent_async_jni(mContext, handler,
                AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#isDirectory()
     */
    @Override
    public boolean isDirectory() {
        if (!checkValid()) {
            return false;
        }

        // The holder starts false, so a failed call reports that the current object is not a
        // directory.
        tm_boolean_class_j lt = new tm_boolean_class_j(false);
        check(tm_dms_cp_j.tm_dmscp_is_directory_jni(mContext, lt));
        return lt.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#isServerOnline()
     */
    @Override
    public boolean isServerOnline() {
        if (!checkValid()) {
            return false;
        }

        tm_boolean_class_j result = new tm_boolean_class_j(false);
        // This uses the common control point function rather than the server one. false is
        // returned both when the check fails and when the device is reported offline.
        if (check(tm_nmc_common_j.tm_nmc_check_is_online_jni(mContext, result))) {
            return result.Value;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#loadDeviceMetadata()
     */
    @Override
    public ServerMetadata loadDeviceMetadata() {
        if (!checkValid()) {
            return null;
        }

        // The server metadata is keyed by the device part of the current bookmark, so a context
        // with no position returns null.
        Bookmark bmk = getBookmark();
        if (bmk == null) {
            return null;
        }
        ServerMetadata result = new ServerMetadata(bmk.getDeviceBookmark());
        MetadataReceiver mr = new MetadataReceiver(result);
        // Load mode 2 is used for device metadata here, and mode 1 for object metadata in
        // loadMetadata. The receiver writes properties into result, and propertiesChanged is
        // called only after a successful load.
        if (check(tm_dms_cp_j.tm_dmscp_load_metadata_jni(mContext, mr, 2))) {
            result.propertiesChanged();
            return result;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#loadMetadata()
     */
    @Override
    public Metadata loadMetadata() {
        if (!checkValid()) {
            return null;
        }

        Metadata result = null;
        // The metadata class follows the context's position: level 0 gives server metadata, a
        // directory gives container metadata, and anything else is treated as an item.
        if (getLevel() == 0) {
            result = new ServerMetadata(getBookmark());
        } else if (isDirectory()) {
            result = new MediaContainerMetadata(getBookmark());
        } else {
            result = new MediaItemMetadata(getBookmark());
        }
        MetadataReceiver mr = new MetadataReceiver(result);
        // If loading fails, null is returned and the partly filled result is discarded.
        if (check(tm_dms_cp_j.tm_dmscp_load_metadata_jni(mContext, mr, 1))) {
            result.propertiesChanged();
            return result;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#movePlaylistItem(com.pv.twonky.mediacontrol.Bookmark, int)
     */
    @Override
    public int movePlaylistItem(Bookmark bmk, int newIndex) {
        // Delegates to the string overload with the bookmark's string form, and returns 0 for an
        // invalid context.
        return !checkValid() ? 0 : movePlaylistItem(bmk.toString(), newIndex);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#movePlaylistItem(java.lang.String, int)
     */
    @Override
    public int movePlaylistItem(String bmk, int newIndex) {
        if (!checkValid()) {
            return 0;
        }

        tm_int32_class_j nItems = new tm_int32_class_j(0);
        // The value returned is whatever the native call writes into the holder, or 0 if it writes
        // nothing.
        check(tm_dms_cp_j.tm_dmscp_playlist_move_item_jni(mContext, bmk, newIndex, nItems));
        return nItems.Value;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#reloadMetadataAsync(com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation reloadMetadataAsync(AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
        // Async reload of the current object's metadata; its outcome reaches the listener through
        // the NullHandler.
        boolean queued = check(tm_dms_cp_j.tm_dmscp_reload_metadata_async_jni(mContext, handler,
                AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#removeAllServerStatusListeners()
     */
    @Override
    public void removeAllServerStatusListeners() {
        // Removes every listener from the set. It does not itself call the native layer.
        mServerStatusListeners.clear();
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#removeFromPlaylist(com.pv.twonky.mediacontrol.Bookmark)
     */
    @Override
    public boolean removeFromPlaylist(Bookmark bmk) {
        // Delegates to the string overload, which removes the item by its bookmark string.
        return !checkValid() ? false : removeFromPlaylist(bmk.toString());
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#removeFromPlaylist(java.lang.String)
     */
    @Override
    public boolean removeFromPlaylist(String bmk) {
        // The item is identified only by its bookmark string; the playlist is not passed
        // separately.
        return !checkValid() ? false : check(tm_dms_cp_j.tm_dmscp_playlist_remove_item_jni(
                mContext, bmk));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#removeServerStatusListener(com.pv.twonky.mediacontrol.ServerStatusListener)
     */
    @Override
    public void removeServerStatusListener(ServerStatusListener l) {
        // Removal goes through the ObserverSet, in line with addServerStatusListener.
        mServerStatusListeners.remove(l);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#search(java.lang.String)
     */
    @Override
    public boolean search(String filter) {
        // The filter is forwarded unchanged, and the return is whether check accepted the native
        // result.
        return !checkValid() ? false : check(tm_dms_cp_j.tm_dmscp_search_jni(mContext, filter));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#searchAsync(java.lang.String, com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation searchAsync(String filter, AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }

        // Async form of search with the same queue-or-release handling as above.
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
        boolean queued = check(tm_dms_cp_j.tm_dmscp_search_async_jni(mContext, filter, handler,
                AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#searchLevel(java.lang.String)
     */
    @Override
    public boolean searchLevel(String filter) {
        // Same as search but through the native level-search function, with the filter forwarded
        // unchanged.
        return !checkValid() ? false : check(tm_dms_cp_j.tm_dmscp_search_level_jni(mContext, filter));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#searchLevelAsync(java.lang.String, com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation searchLevelAsync(String filter, AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }

        // Async form of searchLevel with the same queue-or-release handling as above.
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
        boolean queued = check(tm_dms_cp_j.tm_dmscp_search_level_async_jni(mContext, filter,
                handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#setGlobalItemRequestCount(int)
     */
    @Override
    public boolean setGlobalItemRequestCount(int req) {
        // Example: req = 50 sends "SetDMSItemCache 50 global", the write counterpart of
        // getGlobalItemRequestCount.
        return !checkValid() ? false : ioCtl("SetDMSItemCache " + req + " global");
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#setItemRequestCount(int)
     */
    @Override
    public boolean setItemRequestCount(int req) {
        // Example: req = 50 sends "SetDMSItemCache 50", which sets the per-context value read by
        // getItemRequestCount.
        return !checkValid() ? false : ioCtl("SetDMSItemCache " + req);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#setMetadata(java.lang.String, int, java.lang.String)
     */
    @Override
    public boolean setMetadata(String bmk, int flags, String newValue) {
        // bmk, flags and newValue are forwarded unchanged, and the return is whether check
        // accepted the result.
        return !checkValid() ? false : check(tm_dms_cp_j.tm_dmscp_set_metadata_jni(mContext, bmk,
                flags, newValue));
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#setMetadataAsync(java.lang.String, int, java.lang.String, com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation setMetadataAsync(String bmk, int flags, String newValue,
            AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }

        // Async form of setMetadata; the listener gets the outcome, with no value, through the
        // NullHandler.
        AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);
        boolean queued = check(tm_dms_cp_j.tm_dmscp_set_metadata_async_jni(mContext, bmk, flags, newValue,
                handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#setSortOption(java.lang.String)
     */
    @Override
    public boolean setSortOption(String option) {
        // Sets the sort option used by later browsing on this context, and returns whether check
        // accepted it.
        return !checkValid() ? false : check(tm_dms_cp_j.tm_dmscp_set_sort_option_jni(mContext,
                option));
    }

    /**
     * Sets the context reported to server status listeners.
     *
     * @param obj the new context, must not be null
     */
    void setThis(ServerContext obj) {
        // mThis is the context passed as the first argument of every status callback. Null is
        // rejected so listeners never receive a null context.
        if (obj == null) {
            throw new NullPointerException();
        }
        // Replacing mThis lets the status events report obj instead of this instance; it has no
        // effect on the native calls.
        mThis = obj;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#upload(java.io.InputStream, java.lang.String, java.lang.String, int, int)
     */
    @Override
    public Bookmark upload(InputStream in, String dir, String name, int size, int flags) {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j bmk = new tm_string_class_j(null);
        // The InputStream is wrapped so the native upload can read from it. The new object's
        // bookmark string comes back in bmk, and stays null if none is written.
        check(tm_dms_cp_j.tm_dmscp_upload_jni(mContext, new UploadStreamWrapper(in), dir, name,
                size, 0, bmk, flags));
        return Bookmark.toBookmarkOrNull(bmk.Value);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#uploadPlaylist(java.io.InputStream, java.lang.String, com.pv.twonky.mediacontrol.MediaType, com.pv.twonky.mediacontrol.PlaylistFormat, int, int)
     */
    @Override
    public Bookmark uploadPlaylist(InputStream str, String name, MediaType type,
            PlaylistFormat format, int size, int flags) {
        if (!checkValid()) {
            return null;
        }

        tm_string_class_j bmk = new tm_string_class_j(null);
        // The media type and playlist format are passed as their numeric codes. The uploaded
        // playlist's bookmark is read back from the holder.
        check(tm_dms_cp_j.tm_dmscp_upload_playlist_jni(mContext, new UploadStreamWrapper(str),
                name, type.getCode(), format.getCode(), size, 0, bmk));
        return Bookmark.toBookmarkOrNull(bmk.Value);
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#uploadPlaylistAsync(java.lang.String, com.pv.twonky.mediacontrol.AsyncListener, long)
     */
    @Override
    public AsyncOperation uploadPlaylistAsync(String file, AsyncListener listener, long timeout) {
        if (!checkValid()) {
            return null;
        }

        AsyncHandler.StringToBookmarkHandler handler = new AsyncHandler.StringToBookmarkHandler(
                listener);
        // file is passed as a string. The StringToBookmarkHandler converts the resulting bookmark
        // string for the listener.
        boolean queued = check(tm_dms_cp_j.tm_dmscp_upload_playlist_async_jni(mContext, file,
                handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!queued) {
            handler.release();
        }
        return queued ? handler.wrap() : null;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.mediacontrol.ServerContext#wakeUpServer()
     */
    @Override
    public boolean wakeUpServer() {
        // Uses the common control point wake-up function on this context, and returns whether
        // check accepted its result.
        return !checkValid() ? false : check(tm_nmc_common_j.tm_nmc_wakeup_device_jni(mContext));
    }
}
