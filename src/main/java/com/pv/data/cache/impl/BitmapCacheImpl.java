package com.pv.data.cache.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.pv.data.cache.BitmapFetcher;

/**
 * Bitmap cache whose fetchers load Android bitmaps from their URI, at most width x height.
 */
public class BitmapCacheImpl extends BitmapCacheBase {
	private Context mContext;

	public BitmapCacheImpl(Context context, int width, int height) {
		super(width, height);
		mContext = context;
	}

	@Override
	protected BitmapFetcher createBitmapFetcher(String key, String uri) {
		return new BitmapFetcherImpl(mContext, uri, key, getBitmapWidth(), getBitmapHeight());
	}

	@Override
	protected long getBitmapByteCount(Object bitmap) {
		return ((Bitmap) bitmap).getByteCount();
	}
}
