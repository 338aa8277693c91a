/*
 * Runs a subclass's init on the fetch thread and keeps its returned size, which stays 0 until
 * then.
 */
package com.pv.data.cache;

import com.pv.twonky.mediacontrol.util.MediaControlException;

public abstract class Initializer extends Fetcher {

	int mSize = 0;
	
	@Override
	protected void fetch() throws MediaControlException {
		mSize = init();
	}
	
	public int getSize() {
		return mSize;
	}
	
	protected abstract int init() throws MediaControlException;
}
