/*
 * Server-specific device metadata that builds, on first request, a map from well-known bookmarks
 * to their container bookmarks. The map comes from two position-aligned string lists held by the
 * base class. propertiesChanged drops the cached map so the next call rebuilds it, and marks the
 * object type as a server.
 */
package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ObjectType;
import com.pv.twonky.mediacontrol.WellKnownBookmark;
import com.pv.util.TextUtils;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Metadata for server.
 */

public class ServerMetadata extends DeviceMetadata {

    public static final String
        AGGREGATING =                   "aggregating".intern(),
        DTCP_MOVE_SUPPORT =             "dtcpMoveSupport".intern(),
        DTCP_PUSH_SUPPORT =             "dtcpPushSupport".intern(),
        DTCP_COPY_SUPPORT =             "dtcpCopySupport".intern(),
        IS_PROXY_SERVER =               "isProxyServer".intern(),
        PLAYLIST_SUPPORT =              "playlistSupport".intern(),
        WELL_KNOWN_BOOKMARK =           "wellKnownBookmark".intern(),
        WELL_KNOWN_BOOKMARK_COUNT =     "wellKnownBookmark.Count".intern(),
        WELL_KNOWN_BOOKMARK_CONTAINER = "wellKnownBookmark@realContainerId".intern();

    /**
     * Lazily built cache; null means it must be rebuilt from the current lists.
     */
    private Map mWellKnownBookmarks;

    public ServerMetadata(Bookmark b) {
        super(b);
    }

    public Map getWellKnownBookmarks() {
        if (mWellKnownBookmarks == null) {
            // Keys are compared by reference, not by equals.
            mWellKnownBookmarks = new IdentityHashMap();

            List bmList =        (List) getStringListMap().get(WELL_KNOWN_BOOKMARK);
            List contList =      (List) getStringListMap().get(WELL_KNOWN_BOOKMARK_CONTAINER);
            // If either list is missing, the empty map is cached and returned until
            // propertiesChanged clears it.
            if (bmList != null && contList != null) {
                Bookmark devicBm = getBookmark();
                Iterator contIter = null;
                String devicePrefix = null;

                // Without a device bookmark, contIter stays null, so every bookmark maps to a null
                // container.
                if (devicBm != null) {
                    contIter = contList.iterator();
                    devicePrefix = devicBm.toString() + ",";
                }
                String wellKnownBookmark, containerId;
                Bookmark containerBm;
                for (Iterator bmIter = bmList.iterator(); bmIter.hasNext(); ) {
                    wellKnownBookmark = (String) bmIter.next();
                    WellKnownBookmark wkBm = WellKnownBookmark.toWellKnownBookmark(wellKnownBookmark);
                    // Entries pair by position: bookmark names [A, B] with container ids ["12",
                    // ""] and device bookmark text "dev" give A → toBookmarkOrNull("dev,12") and B
                    // → null; an empty id still uses up its slot, keeping the two lists aligned.
                    if (contIter != null && contIter.hasNext() &&
                            !TextUtils.isEmpty(containerId = (String) contIter.next())) {
                        containerBm = Bookmark.toBookmarkOrNull(devicePrefix + containerId);
                    } else {
                        containerBm = null;
                    }
                    // Names that toWellKnownBookmark does not recognize are dropped after their
                    // container id has been used up; a repeated name keeps the last container.
                    if (wkBm != null) {
                        mWellKnownBookmarks.put(wkBm, containerBm);
                    }
                }
            }
        }
        return mWellKnownBookmarks;
    }

    /* (non-Javadoc)
     * @see com.pv.twonky.metadata.DeviceMetadata#propertiesChanged()
     */
    @Override
    public void propertiesChanged () {
        // Clearing the cache after the base class update makes the next getWellKnownBookmarks read
        // the new lists.
        super.propertiesChanged();
        mWellKnownBookmarks = null;
        put(OBJECT_TYPE, ObjectType.SERVER.toString());
    }
}
