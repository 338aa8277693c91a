/*
 * Library list that browses the location given by a NavigationInfo. Its only work is to supply a
 * LibraryCache that loads items for that location and shares the bitmap cache it was given.
 */
package com.pv.twonky.managedlist.impl;

import android.widget.AdapterView;

import com.pv.data.cache.AsyncCache;
import com.pv.data.cache.BitmapCache;
import com.pv.managedlist.CellInfo;
import com.pv.managedlist.ListStateInfo;
import com.pv.twonky.data.LibraryCache;
import com.pv.twonky.managedlist.NavigationInfo;

public class LibraryListImpl extends ManagedListImpl {
    private NavigationInfo mNavInfo;
    private BitmapCache mBitmapCache;

    public LibraryListImpl(AdapterView listView, BitmapCache bitmapCache, NavigationInfo navInfo, CellInfo cellInfo,
            ListStateInfo emptyInfo, ListStateInfo loadingInfo, ListStateInfo errorInfo) {
        super(listView, cellInfo, emptyInfo, loadingInfo, errorInfo);
        mNavInfo = navInfo;
        mBitmapCache = bitmapCache;
    }

    /**
     * Load and preload sizes are supplied by the caller and passed straight through to the
     * LibraryCache.
     */
    @Override
    protected AsyncCache createCache(int loadSize, int preloadSize) {
        return new LibraryCache(mNavInfo, mBitmapCache, loadSize, preloadSize);
    }
}
