/*
 * Fetches rows for one FetchRange into a position-keyed map: the subclass's fetchData fills items
 * through setItem, then fetch records the number of stored rows back on the range.
 */
package com.pv.data.cache;

import com.pv.twonky.mediacontrol.util.MediaControlException;

import java.util.HashMap;

public abstract class DataFetcher extends Fetcher {
	private HashMap mData;
	private int mNewSize = 0;
	private FetchRange mRange;
	
	public DataFetcher(FetchRange range) {
		mData = new HashMap();
		mRange = range;
	}
	
	public DataFetcher(FetchRange range, int newSize) {
		mData = new HashMap();
		mRange = range;
		mNewSize = newSize;
	}
	
	public void fetch() throws MediaControlException {
		fetchData(mRange);
		// The count is the map size, so a row stored twice at one position counts once.
		mRange.fetchComplete(getRowsFetched());
	}
	
	public abstract void fetchData(FetchRange range) throws MediaControlException;
	
	final public FetchRange getFetchRange() {
		return mRange;
	}
	
	public Object getItem(int position) {
		// Returns null for positions never set.
		return mData.get(new Integer(position));
	}
	
	public int getNewCacheSize() {
		return mNewSize;
	}
	
	protected int getRowsFetched() {
		return mData.size();
	}
	
	protected void setItem(Object data, int position) {
		mData.put(new Integer(position), data);
	}
	
	public void setNewCacheSize(int newSize) {
		mNewSize = newSize;
	}
}
