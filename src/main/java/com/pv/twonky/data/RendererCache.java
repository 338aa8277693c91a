/*
 * Keeps a cache of the media renderers known to a renderer context, filling it once from the
 * context's list and then following detection and loss events. The context works as a cursor:
 * goIndex or goBookmark selects a renderer and the calls after it read from that renderer. For
 * that reason every select-and-read sequence holds mContextLock. Metadata objects go into the base
 * cache through addItem, and thumbnail URLs and device IDs serve the base cache's bitmap handling.
 */
package com.pv.twonky.data;

import com.pv.data.cache.BitmapCache;
import com.pv.data.cache.DataFetcher;
import com.pv.data.cache.FetchRange;
import com.pv.data.cache.Initializer;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatusListener;
import com.pv.twonky.mediacontrol.ThumbnailInfo;
import com.pv.twonky.mediacontrol.ThumbnailType;
import com.pv.twonky.mediacontrol.util.MediaControlException;
import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.RendererMetadata;
import com.pv.util.Log;

public class RendererCache extends DeviceCache implements RendererStatusListener {
	public static final String TAG = "RendererCache";
	
	/**
	 * Null until the initializer runs; close checks for null so a cache that was never initialized
	 * doesn't dereference it.
	 */
	RendererContext mContext = null;
	
	/**
	 * Guards the context's cursor position, which init, getBitmapUri and onRendererDetected all
	 * move; the lost handler locks mItems instead.
	 */
	private final Object mContextLock = new Object();
	
	public RendererCache(BitmapCache bitmapCache, int size, int batchSize) {
		super(bitmapCache, size, batchSize);
	}
	
	@Override
	protected Initializer createInitializer() {
		return new Initializer() {
			@Override
			protected int init() throws MediaControlException {
				mContext = MediaControl.createRendererContext();
				MediaControlException.checkResult("Error creating renderer context.");
				// The listener is registered before the initial scan, so renderers appearing
				// during the scan are still reported through onRendererDetected.
				mContext.addRendererStatusListener(RendererCache.this);
				
				Log.d("Fetcher","Cache " + RendererCache.this.hashCode() + " initializing with " + mContext.getCount() + " renderers.");
				
				// The count is read on every pass, and an index for which goIndex returns false is
				// skipped without error.
				synchronized(mContextLock) {
				for(int i=0; i<mContext.getCount(); i++) {
					if(mContext.goIndex(i)) {
						MediaControlException.checkResult("Error going to renderer at index " + i + ".");
						
						RendererMetadata renderer = mContext.loadDeviceMetadata();
						MediaControlException.checkResult("Error extracting renderer data at index " + i + ".");
						
						Log.d("Fetcher","Adding renderer " + renderer.getValue(DeviceMetadata.DEVICE_NAME, 0) + " (" + renderer.getBookmark() + ") to cache.");
						addItem(renderer);
					}
				}
				}
				
				// The result is 0 whenever init returns normally; failures leave through a
				// MediaControlException from checkResult.
				return 0;
			}
		};
	}
	
	@Override
	protected DataFetcher createDataFetcher(FetchRange range) {
		// No fetcher is made here; the log marks the request as unexpected and the caller gets
		// null.
		Log.e(TAG,"Asynchronous data fetcher requested, should never happen.");
		return null;
	}

	@Override
	public void close() {
		// The base cache is closed before the context.
		super.close();
		if(mContext!=null)
			mContext.close();
	}

	//// Bitmap uri ////
	
	protected String getBitmapUri(RendererMetadata renderer, int width, int height) {
		// Asks for the best PNG device thumbnail for the given width; if there is none, asks again
		// with no MIME filter so any format is accepted. For example, a renderer offering only a
		// JPEG icon gets null from the first call and the JPEG's URL from the second. Null is
		// returned when neither lookup finds a thumbnail or any step throws; the error is logged
		// rather than passed on.
		String bitmapUri = null;
		// Holding the lock from goBookmark through the thumbnail reads keeps another callback from
		// moving the cursor in between.
		synchronized(mContextLock) {
		try {
			mContext.goBookmark(renderer.getBookmark());
			MediaControlException.checkResult("Error going to bookmark " + renderer.getBookmark() + ".");
			
			ThumbnailInfo thumbnailInfo = mContext.getBestThumbnailUri(ThumbnailType.DEVICE, "image/png", width, true);
			MediaControlException.checkResult("Error getting best thumbnail URI for renderer " + renderer.getBookmark() + ".");
			
			if(thumbnailInfo==null) {
				thumbnailInfo = mContext.getBestThumbnailUri(ThumbnailType.DEVICE, null, width, true);
				MediaControlException.checkResult("Error getting best thumbnail URI for renderer " + renderer.getBookmark() + ".");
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
		// The cast requires every item handed in to be a RendererMetadata, which holds for the
		// items this class adds.
		return getBitmapUri((RendererMetadata) object, width, height);
	}
	
	//// Bitmap key ////

	protected String getBitmapKey(RendererMetadata renderer) {
		// Only the first DEVICE_ID value is used, so entries for the same device share one bitmap
		// key.
		return renderer.getValue(DeviceMetadata.DEVICE_ID, 0);
	}
	
	@Override
	protected String getBitmapKey(DeviceMetadata object) {
		return getBitmapKey((RendererMetadata)object);
	}
	
    //// RendererStatusListener /////
	
	@Override
	public void onRendererAvailableActionsChanged(RendererContext context) {}

	/**
	 * This and the other empty callbacks ignore playback and property changes; only detection and
	 * loss change the cached list.
	 */
	@Override
	public void onRendererBrightnessChanged(RendererContext context) {}

	@Override
	public void onRendererContrastChanged(RendererContext context) {}

	@Override
	public void onRendererDetected(RendererContext context, Bookmark bookmark) {
		Log.v(TAG,"Cache " + this.hashCode() + " detected renderer: " + bookmark + ".");
		// Moves to the new renderer, loads its metadata and adds it. Any Throwable, including a
		// MediaControlException from checkResult, goes to notifyError instead of back to the
		// caller of the callback.
		synchronized(mContextLock) {
		try {
			mContext.goBookmark(bookmark);
			MediaControlException.checkResult("Error going to renderer bookmark " + bookmark + ".");
			
			RendererMetadata renderer = mContext.loadDeviceMetadata();
			MediaControlException.checkResult("Error extracting renderer for renderer bookmark " + bookmark + ".");
			
			Log.d(TAG,"Cache " + this.hashCode() + " adding renderer " + renderer.getValue(DeviceMetadata.DEVICE_NAME, 0) + " (" + renderer.getBookmark() + ").");
			addItem(renderer);
		} catch (Throwable throwable) {
			notifyError(throwable);
		}
		}
	}

	@Override
	public void onRendererDurationChanged(RendererContext context) {}

	@Override
	public void onRendererErrorStatusChanged(RendererContext context) {}

	@Override
	public void onRendererLost(RendererContext context, final Bookmark bookmark) {
		Log.v(TAG,"Cache " + this.hashCode() + " received renderer lost: " + bookmark + ".");
		
		// Removal runs later on the UI thread rather than inside the callback.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// mItems is held while its keys are walked, so the map isn't changed under the
				// loop by other code that locks it.
				synchronized(mItems) {
					for(Integer key : mItems.keySet()) {
						RendererMetadata renderer = (RendererMetadata) mItems.get(key).getItem();
						if(renderer.getBookmark().equals(bookmark)) {
							Log.d(TAG,"Cache " + RendererCache.this.hashCode() + " removing renderer " + renderer.getValue(DeviceMetadata.DEVICE_NAME, 0) + " (" + renderer.getBookmark() + ") from cache.");
							// The loop ends right after deleteItem, so at most one entry per lost
							// bookmark is removed and the key set isn't walked after the change.
							deleteItem(key);
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void onRendererLoudnessChanged(RendererContext context) {}

	@Override
	public void onRendererMetadataChanged(RendererContext context) {}

	@Override
	public void onRendererMuteChanged(RendererContext context) {}

	@Override
	public void onRendererNoMediaPresent(RendererContext context) {}

	@Override
	public void onRendererOfflineLoaded(RendererContext context, Bookmark bookmark) {}

	@Override
	public void onRendererParentalRatingChanged(RendererContext context) {}

	@Override
	public void onRendererPausedPlayback(RendererContext context) {}

	@Override
	public void onRendererPausedRecording(RendererContext context) {}

	@Override
	public void onRendererPlaying(RendererContext context) {}

	@Override
	public void onRendererRecording(RendererContext context) {}

	@Override
	public void onRendererStatusChanged(RendererContext context) {}

	@Override
	public void onRendererStopped(RendererContext context) {}

	@Override
	public void onRendererTransitioning(RendererContext context) {}

	@Override
	public void onRendererVolumeChanged(RendererContext context) {}

}
