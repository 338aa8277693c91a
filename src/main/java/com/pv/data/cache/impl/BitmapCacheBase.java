/*
 * Keeps bitmaps in a key map where a null value marks a fetch in progress, and tracks their total
 * bytes and a most-recently-accessed key list. createBitmapFetcher places the marker and
 * subscribes the cache to the fetcher. The done callback stores the bitmap, adds its bytes and may
 * start a background purge, while cancel and error callbacks drop the marker. Subclasses supply
 * the fetcher and the byte size of each bitmap.
 */
package com.pv.data.cache.impl;

import com.pv.data.cache.BitmapCache;
import com.pv.data.cache.BitmapFetcher;
import com.pv.data.cache.Fetcher;
import com.pv.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

public abstract class BitmapCacheBase implements BitmapCache, Fetcher.Observer {
    private static final String TAG = "BitmapCacheBase";
	/**
	 * Each key is in one of three states: absent, null while fetching, or holding the bitmap.
	 */
	protected HashMap mCache = new HashMap();
	protected long mBitmapPurgeThreshold;
	/**
	 * Most recent first; keys enter through bitmapAccessed, called here only from getBitmap, and
	 * only keys listed here can be purged.
	 */
	private LinkedList mLastBitmapAccessed = new LinkedList();
	protected LinkedList mLastBitmapLoaded = new LinkedList();
	protected long mByteCount;
	Thread mPurgeThread = null;
	private int mBitmapWidth;
	private int mBitmapHeight;
	
	BitmapCacheBase (int width, int height) {
		mBitmapWidth = width;
		mBitmapHeight = height;
		
		Log.v(TAG, "Creating bitmap cache at " + mBitmapWidth + "x" + mBitmapHeight + ".");
		
		initBitmapPurgeThreshold();
	}
	
	protected void bitmapAccessed(String key) {
		synchronized (mLastBitmapAccessed) {
			int pos = mLastBitmapAccessed.indexOf(key);
			if (pos >= 0) {
				mLastBitmapAccessed.addFirst(mLastBitmapAccessed.remove(pos));
			}
			else {
				mLastBitmapAccessed.addFirst(key);
			}
		}
	}

	public long clear() {
		synchronized (mCache) {
			mCache.clear();
		}
		long byteCount = mByteCount;
		mByteCount = 0;
		return byteCount;
	}
	
	public void close() {
		clear();
	}

	protected abstract BitmapFetcher createBitmapFetcher(String key, String uri);

	public BitmapFetcher createBitmapFetcher(String key, String uri, int prio) {
		BitmapFetcher fetcher = null;
		synchronized (mCache) {
			// if we already have this in the cache, don't start a fetcher for it
			if (!mCache.containsKey(key)) {
				fetcher = createBitmapFetcher(key, uri);
				if (fetcher != null) {
					fetcher.setIndex(prio);
					fetcher.getObservers().add(this);
					// The null marker makes later calls for this key return null and
					// isBitmapFetching return true until a callback replaces or removes it.
					mCache.put(key, null);
					Log.v(TAG, "Returning fetcher for key " + key + ".");
				}
				else {
					Log.v(TAG, "No fetcher available for key " + key + ".");
				}
			}
		}
		return fetcher;
	}

	public Object getBitmap(String key) {
		// Recorded as accessed even when nothing is cached yet, so the key becomes eligible for
		// purging once its bitmap arrives.
		bitmapAccessed(key);
		synchronized (mCache) {
			if (mCache.containsKey(key)) {
				Object bitmap = mCache.get(key);
				if (bitmap != null) {
					Log.v(TAG, "Returning bitmap at key " + key + ".");
					return bitmap;
				}
			}
		}
		Log.v(TAG, "Bitmap at key " + key + " not available.");
		return null;
	}
	
	protected abstract long getBitmapByteCount(Object bitmap);

	public int getBitmapHeight() {
		return mBitmapHeight;
	}

	public int getBitmapWidth() {
		return mBitmapWidth;
	}

	public long getBytesUsed() {
		return mByteCount;
	}

	protected void initBitmapPurgeThreshold() {
		// A fifth of the maximum heap, capped at 5 MiB: a 16 MiB heap gives about 3.2 MiB.
		setBitmapPurgeThreshold(Math.min(Runtime.getRuntime().maxMemory() / 5, 5 * 0x100000));
	}
	
	public boolean isBitmapFetching(String key) {
		synchronized (mCache) {
			return mCache.containsKey(key) && mCache.get(key) == null;
		}
	}
	
	public void onFetcherCanceled(BitmapFetcher fetcher) {
		synchronized (mCache) {
			mCache.remove(fetcher.getBitmapKey());
			fetcher.getObservers().remove(this);
		}
	}
	
	public void onFetcherCanceled(Fetcher fetcher) {
		onFetcherCanceled((BitmapFetcher) fetcher);
	}

	public void onFetcherDone(BitmapFetcher fetcher) {
		synchronized (mCache) {
			Log.v(TAG, "Fetcher for key " + fetcher.getBitmapKey() + " done.");
			Object bitmap = fetcher.getBitmap();
			// A null result removes the in-progress marker, so a later call can start a new fetcher.
			if (bitmap == null) {
				mCache.remove(fetcher.getBitmapKey());
			}
			else {
				mCache.put(fetcher.getBitmapKey(), bitmap);
				mByteCount += getBitmapByteCount(bitmap);
			}
			fetcher.getObservers().remove(this);
			// Runs while the cache lock is held, but the purge itself happens on a separate
			// thread.
			purgeBitmaps();
		}
	}

	public void onFetcherDone(Fetcher fetcher) {
		onFetcherDone((BitmapFetcher) fetcher);
	}

	public void onFetcherError(BitmapFetcher fetcher, Throwable e) {
		synchronized (mCache) {
			mCache.remove(fetcher.getBitmapKey());
			fetcher.getObservers().remove(this);
		}
	}

	public void onFetcherError(Fetcher fetcher, Throwable e) {
		onFetcherError((BitmapFetcher) fetcher, e);
	}

	protected long purgeBitmaps(long bytesToPurge) {
		long bytesPurged = 0;
		if (bytesToPurge > 0) {
			synchronized (mLastBitmapAccessed) {
				ListIterator i = mLastBitmapAccessed.listIterator(mLastBitmapAccessed.size());
				while (i.hasPrevious() && bytesPurged < bytesToPurge) {
					String key = (String)i.previous();
					synchronized (mCache) {
						Object bitmap = mCache.remove(key);
						// This also removes the null marker of an in-progress key, and it drops
						// the key from the access list whether or not a bitmap was freed.
						i.remove();
						if (bitmap != null) {
							bytesPurged += getBitmapByteCount(bitmap);
							// Stops at the first bitmap that reaches the target, so up to one
							// bitmap's size beyond it may be freed.
							if (bytesPurged >= bytesToPurge) {
								break;
							}
						}
					}
				}
			}
			synchronized (mCache) {
				mByteCount -= bytesPurged;
			}
			Log.v(TAG, "Purge bitmaps: " + bytesToPurge + " requested, " + bytesPurged + " freed, size is " + mByteCount + ".");
		}
		else {
			Log.e(TAG, "Purge bitmaps error: no byte count provided.");
		}
		return bytesPurged;
	}
	
	public void purgeBitmaps() {
		// A non-null mPurgeThread skips the purge, so one runs at a time; the thread clears the
		// field when it finishes.
		if (mBitmapPurgeThreshold > 0 
				&& getBytesUsed() > mBitmapPurgeThreshold
				&& mPurgeThread == null) {
			mPurgeThread = new Thread(new Runnable() {
				public void run() {
					// Purges down to half the threshold: a 5 MiB threshold with 6 MiB used asks
					// for 2.5 + 6 - 5 = 3.5 MiB.
					purgeBitmaps(mBitmapPurgeThreshold / 2 + getBytesUsed() - mBitmapPurgeThreshold);
					mPurgeThread = null;
				}
			});
			mPurgeThread.start();
		}
	}

	protected void setBitmapPurgeThreshold(long bytes) {
		Log.v(TAG, "Bitmap purge threshold set to " + bytes + ".");
		mBitmapPurgeThreshold = bytes;
	}
}
