/*
 * Server list that hands deviceId and the state infos to DeviceListImpl and keeps a BitmapCache,
 * which createCache uses to build a ServerCache at the thumbnail size init() gives.
 */
package com.pv.twonky.managedlist.impl;

import android.widget.AdapterView;

import com.pv.data.cache.AsyncCache;
import com.pv.data.cache.BitmapCache;
import com.pv.managedlist.CellInfo;
import com.pv.managedlist.ListStateInfo;
import com.pv.twonky.data.ServerCache;

public class ServerListImpl extends DeviceListImpl {

	private BitmapCache mBitmapCache;
	
	public ServerListImpl(AdapterView list, BitmapCache bitmapCache, long deviceId, CellInfo cellInfo,
			ListStateInfo loadingStateInfo, ListStateInfo errorStateInfo,
			ListStateInfo emptyStateInfo) {
		super(list, deviceId, cellInfo, loadingStateInfo, errorStateInfo, emptyStateInfo);
		mBitmapCache = bitmapCache;
	}

	/**
	 * The ServerCache gets only the bitmap cache and cell size, not the deviceId.
	 */
	@Override
	protected AsyncCache createCache(int cellWidth, int cellHeight) {
		return new ServerCache(mBitmapCache, cellWidth, cellHeight);
	}

}
