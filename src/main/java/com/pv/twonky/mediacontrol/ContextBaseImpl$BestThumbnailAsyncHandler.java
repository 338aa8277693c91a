package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_async_bestThumbnailListenerInterface;
import com.pv.util.Log;
import com.pv.util.TextUtils;

/**
 * Async form of getBestThumbnailUri. Sizes arrive as text and are parsed here.
 */
class ContextBaseImpl$BestThumbnailAsyncHandler extends AsyncHandlerBase implements tm_nmc_async_bestThumbnailListenerInterface {

	public ContextBaseImpl$BestThumbnailAsyncHandler(AsyncListener listener) {
		super(listener);
	}

	/**
	 * A ThumbnailInfo is built whenever a URI is present, whatever the error code. Without a URI
	 * the value is null.
	 */
	public void resultCallback(int local_context, int requestid, String thumbnail_uri, String original_size, String scaled_size, int error) {
		MediaControlResult result = MediaControlResult.toResult(error);
		ThumbnailInfo info = null;
		if (!TextUtils.isEmpty(thumbnail_uri)) {
			int originalWidth = 0;
			int originalHeight = 0;
			int scaledWidth = 0;
			int scaledHeight = 0;
			// Sizes are width, 'x', height, so "640x480" gives 640 and 480. A missing or leading
			// 'x' leaves zeros. A bad number is logged, and any width already parsed is kept.
			if (original_size != null) {
				try {
					int x = original_size.indexOf('x');
					if (x > 0) {
						originalWidth = Integer.parseInt(original_size.substring(0, x));
						originalHeight = Integer.parseInt(original_size.substring(x+1));
					}
				}
				catch (Exception e) {
					Log.w(TAG, "invalid originalSize: " + original_size);
				}
			}
			if (scaled_size != null) {
				try {
					int x = scaled_size.indexOf('x');
					if (x > 0) {
						scaledWidth = Integer.parseInt(scaled_size.substring(0, x));
						scaledHeight = Integer.parseInt(scaled_size.substring(x+1));
					}
				}
				catch (Exception e) {
					Log.w(TAG, "invalid scaledSize: " + scaled_size);
				}
			}
			info = new ThumbnailInfo(thumbnail_uri, originalWidth, originalHeight, scaledWidth, scaledHeight);
		}
		notifyResult(result, info);
	}
}
