/*
 * Decodes one image from a URI into a Bitmap, scaled down to fit the request's target size. It
 * reads the image twice through the Downloader. The first read decodes only the bounds to choose a
 * sample size. The second read decodes the pixels with that size.
 */
package com.lenovo.homecloud.pictures.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class BitmapDecoder {

	private final URI uri;

	private final Downloader downloader;

	public BitmapDecoder(URI uri, Downloader downloader) {
		this.uri = uri;
		this.downloader = downloader;
	}

	private BitmapFactory.Options createDecodeOptions(ImageRequest request) throws IOException {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = calculateSampleSize(request);
		return opts;
	}

	/**
	 * Divides each photo dimension by its target dimension using integer division, then picks by
	 * scale type. For fit types it takes the larger ratio so the whole image shrinks to fit. For
	 * the others it takes the smaller ratio so the image still covers the view. For example, a
	 * 2000x1500 photo with a 500x500 target gives 4 and 3: CENTER_INSIDE uses 4, CENTER_CROP uses
	 * 3.
	 */
	private int calculateSampleSize(ImageRequest request) throws IOException {
		int targetWidth = request.getWidth();

		int targetHeight = request.getHeight();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels. The stream
		// is then consumed, so decode opens a new one.
		options.inJustDecodeBounds = true;
		InputStream stream = downloader.openStream(uri);
		try {
			BitmapFactory.decodeStream(stream, null, options);
		} finally {
			stream.close();
		}

		int photoWidth = options.outWidth;
		int photoHeight = options.outHeight;
		int scaleW = photoWidth / targetWidth;
		int scaleH = photoHeight / targetHeight;

		int sampleSize;
		switch (request.getView().getScaleType()) {
		case CENTER_INSIDE:
		case FIT_XY:
		case FIT_START:
		case FIT_END:
			sampleSize = Math.max(scaleW, scaleH);
			break;
		case CENTER:
		case CENTER_CROP:
		case FIT_CENTER:
		case MATRIX:
		default:
			sampleSize = Math.min(scaleW, scaleH);
			break;
		}
		// Values below 1 become 1. This happens with a target larger than the photo, or with a -1
		// target, which makes the ratio negative.
		return sampleSize < 1 ? 1 : sampleSize;

	}

	public Bitmap decode(ImageRequest request) throws IOException {
		BitmapFactory.Options options = createDecodeOptions(request);
		InputStream stream = downloader.openStream(uri);
		try {
			return BitmapFactory.decodeStream(stream, null, options);
		} finally {
			stream.close();
		}

	}

}
