/*
 * Keeps a cache of the media servers known to a server context, filling it once from the context's
 * list and then following detection and loss events. The context is a cursor moved by goIndex or
 * goBookmark, so each move-and-read sequence holds mContextLock. During the initial scan only
 * servers reported online are added, while a detected server is added without that check.
 * Thumbnail URLs and device IDs serve the base cache's bitmap handling.
 */
package com.pv.twonky.data;

import com.pv.data.cache.BitmapCache;
import com.pv.data.cache.DataFetcher;
import com.pv.data.cache.FetchRange;
import com.pv.data.cache.Initializer;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.ServerStatusListener;
import com.pv.twonky.mediacontrol.ThumbnailInfo;
import com.pv.twonky.mediacontrol.ThumbnailType;
import com.pv.twonky.mediacontrol.util.MediaControlException;
import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.ServerMetadata;
import com.pv.util.Log;

import java.util.Set;

public class ServerCache extends DeviceCache implements ServerStatusListener {
	public static final String TAG = "ServerCache";
	
	/**
	 * Null until the initializer runs; close checks for null so a cache that was never initialized
	 * doesn't dereference it.
	 */
	ServerContext mContext = null;
	
	/**
	 * Guards the cursor position shared by init, getBitmapUri and onServerDetected; the lost
	 * handler locks mItems instead.
	 */
	private final Object mContextLock = new Object();
	
	public ServerCache(BitmapCache bitmapCache, int size, int batchSize) {
		super(bitmapCache, size, batchSize);
	}

	@Override
	protected Initializer createInitializer() {
		return new Initializer() {
			@Override
			protected int init() throws MediaControlException {
				mContext = MediaControl.createServerContext();
				MediaControlException.checkResult("Error creating server context.");
				// The listener is registered before the scan, so servers appearing during it are
				// still reported through onServerDetected.
				mContext.addServerStatusListener(ServerCache.this);
				
				Log.d("Fetcher","Cache " + ServerCache.this.hashCode() + " initializing with " + mContext.getCount() + " servers.");
				
				synchronized(mContextLock) {
				for(int i=0; i<mContext.getCount(); i++) {
					if(mContext.goIndex(i)) {
						MediaControlException.checkResult("Error going to server at index " + i + ".");
						// Offline servers are skipped here and stay out of the cache.
						if(mContext.isServerOnline()) {
							ServerMetadata server = mContext.loadDeviceMetadata();
							MediaControlException.checkResult("Error extracting server data at index " + i + ".");
							
							Log.d("Fetcher","Adding server " + server.getValue(DeviceMetadata.DEVICE_NAME, 0) + " (" + server.getBookmark() + ") to cache.");
							addItem(server);
						}
					}
				}
				
				}
				// The result is 0 whenever init returns normally; errors leave as a
				// MediaControlException.
				return 0;
			}
			
		};
	}

	@Override
	protected DataFetcher createDataFetcher(FetchRange range) {
		// No fetcher is made; the log marks the request as unexpected and the caller gets null.
		Log.e(TAG,"Asynchronous data fetcher requested, should never happen.");
		return null;
	}
	
	@Override
	public void close() {
		super.close();
		if(mContext!=null)
			mContext.close();
	}

	//// Bitmap uri ////
	
	protected String getBitmapUri(ServerMetadata server, int width, int height) {
		String bitmapUri = null;
		synchronized(mContextLock) {
		try {
			mContext.goBookmark(server.getBookmark());
			MediaControlException.checkResult("Error going to bookmark " + server.getBookmark() + ".");
			
			// Prefers a PNG device thumbnail for the width, then falls back to any format. The
			// result is null if neither lookup finds one or a MediaControlException is logged.
			ThumbnailInfo thumbnailInfo = mContext.getBestThumbnailUri(ThumbnailType.DEVICE, "image/png", width, true);
			MediaControlException.checkResult("Error getting best thumbnail URI for server " + server.getBookmark() + ".");
			
			if(thumbnailInfo==null) {
				thumbnailInfo = mContext.getBestThumbnailUri(ThumbnailType.DEVICE, null, width, true);
				MediaControlException.checkResult("Error getting best thumbnail URI for server " + server.getBookmark() + ".");
			}
			
			if(thumbnailInfo!=null)
				bitmapUri = thumbnailInfo.url;
		} catch (MediaControlException e) {
			Log.e(TAG,e.toString());
		}
		}
		return bitmapUri;
	}
	
	@Override
	protected String getBitmapUri(DeviceMetadata object, int width, int height) {
		// The cast requires a ServerMetadata, as every item this class adds is.
		return getBitmapUri((ServerMetadata) object, width, height);
	}
	
	//// Bitmap key ////
	
	protected String getBitmapKey(ServerMetadata server) {
		// Only the first DEVICE_ID value is used, so entries for one device share a bitmap key.
		return server.getValue(DeviceMetadata.DEVICE_ID, 0);
	}
	
	@Override
	protected String getBitmapKey(DeviceMetadata object) {
		return getBitmapKey((ServerMetadata)object);
	}

	//// ServerStatusListener ////
	
	@Override
	public void onServerDetected(ServerContext context, Bookmark bookmark) {
		Log.v(TAG,"Cache " + this.hashCode() + " detected server: " + bookmark + ".");		
		// Moves to the detected server and adds its metadata. Any Throwable goes to notifyError
		// instead of out of the callback.
		synchronized(mContextLock) {
		try {
			mContext.goBookmark(bookmark);
			MediaControlException.checkResult("Error going to server bookmark " + bookmark + ".");
			
			ServerMetadata server = mContext.loadDeviceMetadata();
			MediaControlException.checkResult("Error extracting server for server bookmark " + bookmark + ".");
			
			Log.d(TAG,"Cache " + this.hashCode() + " adding server " + server.getValue(DeviceMetadata.DEVICE_NAME, 0) + " (" + server.getBookmark() + ").");
			addItem(server);
		} catch (Throwable throwable) {
			notifyError(throwable);
		}
		}
	}

	@Override
	public void onServerLost(ServerContext context, final Bookmark bookmark) {
		Log.v(TAG,"Cache " + this.hashCode() + " received server lost: " + bookmark + ".");		
		// Removal is posted to the UI thread and holds mItems while the keys are walked.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				synchronized(mItems) {
					for(Integer key : mItems.keySet()) {
						ServerMetadata server = (ServerMetadata) mItems.get(key).getItem();
						if(server.getBookmark().equals(bookmark)) {
							Log.d(TAG,"Cache " + ServerCache.this.hashCode() + " removing server " + server.getValue(DeviceMetadata.DEVICE_NAME, 0) + " (" + server.getBookmark() + ") from cache.");
							// Only the first entry with a matching bookmark is deleted, and the
							// loop ends right after the change.
							deleteItem(key);
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void onServerOfflineLoaded(ServerContext context, Bookmark bookmark) {}

	/**
	 * Update notifications are ignored, so entries already cached keep the metadata they were
	 * loaded with.
	 */
	@Override
	public void onServerUpdated(ServerContext context, Bookmark bookmark,
			Set updateType) {}

}
