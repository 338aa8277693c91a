/*
 * Queue list whose createCache builds a QueueCache from the renderer bookmark and shared bitmap
 * cache, at the thumbnail size init() passes in. The constructor only stores both values until
 * then.
 */
package com.pv.twonky.managedlist.impl;

import android.widget.AdapterView;

import com.pv.data.cache.AsyncCache;
import com.pv.data.cache.BitmapCache;
import com.pv.managedlist.CellInfo;
import com.pv.managedlist.ListStateInfo;
import com.pv.twonky.data.QueueCache;
import com.pv.twonky.mediacontrol.Bookmark;

public class QueueListImpl extends ManagedListImpl {

	private BitmapCache mBitmapCache;
	private Bookmark mRenderer;
	
	public QueueListImpl(AdapterView list, BitmapCache bitmapCache,
			Bookmark renderer, CellInfo cellInfo,
			ListStateInfo loadingStateInfo, ListStateInfo errorStateInfo,
			ListStateInfo emptyStateInfo) {
		super(list, cellInfo, loadingStateInfo, errorStateInfo, emptyStateInfo);
		mBitmapCache = bitmapCache;
		mRenderer = renderer;
		
	}

	/**
	 * The renderer bookmark given to the constructor decides which renderer's queue the QueueCache
	 * is built for.
	 */
	@Override
	protected AsyncCache createCache(int cellWidth, int cellHeight) {
		return new QueueCache(mRenderer, mBitmapCache, cellWidth, cellHeight);
	}

}
