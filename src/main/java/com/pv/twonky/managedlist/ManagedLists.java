/*
 * Static factories that build the four kinds of managed list for an AdapterView. Each method first
 * makes a BitmapCache whose thumbnail size comes from the CellInfo, then passes it, together with
 * the list view and the empty, loading and error state layouts, to the matching implementation.
 * The extra argument picks the source: a NavigationInfo for library lists, a Bookmark for queue
 * lists, and a timeout for renderer and server lists. Every call builds a new bitmap cache, so no
 * two lists share decoded thumbnails.
 */
package com.pv.twonky.managedlist;

import android.content.Context;
import android.widget.AdapterView;

import com.pv.data.cache.BitmapCache;
import com.pv.data.cache.impl.BitmapCacheImpl;
import com.pv.managedlist.CellInfo;
import com.pv.managedlist.ListStateInfo;
import com.pv.managedlist.ManagedList;
import com.pv.twonky.managedlist.impl.LibraryListImpl;
import com.pv.twonky.managedlist.impl.QueueListImpl;
import com.pv.twonky.managedlist.impl.RendererListImpl;
import com.pv.twonky.managedlist.impl.ServerListImpl;
import com.pv.twonky.mediacontrol.Bookmark;

public class ManagedLists {

    /**
     * Sizes the cache to the cell's thumbnail width and height, so images are held at the size the
     * rows show them.
     */
    private static BitmapCache createBitmapCache(Context context, CellInfo cellInfo) {
        return new BitmapCacheImpl(context, cellInfo.getThumbnailWidth(), cellInfo.getThumbnailHeight());
    }

    /**
     * The navigation info picks the library position the list browses; the context is used only to
     * build the bitmap cache.
     */
    public static ManagedList createLibraryList(AdapterView listView, Context context, NavigationInfo navInfo,
            CellInfo cellInfo, ListStateInfo emptyInfo, ListStateInfo loadingInfo, ListStateInfo errorInfo) {
        return new LibraryListImpl(listView, createBitmapCache(context, cellInfo), navInfo, cellInfo, emptyInfo,
                loadingInfo, errorInfo);
    }

    /**
     * The bookmark names the queue to show.
     */
    public static ManagedList createQueueList(AdapterView listView, Context context, Bookmark urn, CellInfo cellInfo,
            ListStateInfo emptyInfo, ListStateInfo loadingInfo, ListStateInfo errorInfo) {
        return new QueueListImpl(listView, createBitmapCache(context, cellInfo), urn, cellInfo, emptyInfo, loadingInfo,
                errorInfo);
    }

    /**
     * The timeout goes to DeviceListImpl, which switches the list to its empty state if it is not
     * ready within that many milliseconds.
     */
    public static ManagedList createRendererList(AdapterView listView, Context context, long timeout,
            CellInfo cellInfo, ListStateInfo emptyInfo, ListStateInfo loadingInfo, ListStateInfo errorInfo) {
        return new RendererListImpl(listView, createBitmapCache(context, cellInfo), timeout, cellInfo, emptyInfo,
                loadingInfo, errorInfo);
    }

    public static ManagedList createServerList(AdapterView listView, Context context, long timeout, CellInfo cellInfo,
            ListStateInfo emptyInfo, ListStateInfo loadingInfo, ListStateInfo errorInfo) {
        return new ServerListImpl(listView, createBitmapCache(context, cellInfo), timeout, cellInfo, emptyInfo,
                loadingInfo, errorInfo);
    }
}
