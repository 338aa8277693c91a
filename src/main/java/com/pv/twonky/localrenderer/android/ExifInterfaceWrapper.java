/*
 * Reads the EXIF orientation tag of a JPEG file at the given path and turns it into a rotation of
 * 0, 90, 180 or 270 degrees.
 */
package com.pv.twonky.localrenderer.android;

import android.media.ExifInterface;

import com.pv.util.Log;

import java.io.IOException;

/**
 * Wrap JPEG exif parser. Currently supports orientation
 */
class ExifInterfaceWrapper {

	private final String TAG = "ExifInterfaceWrapper";
	private String mJpegFilename;

	public ExifInterfaceWrapper(String inJpegFilename) {
		mJpegFilename = inJpegFilename;
	}

	public int GetRotationAmount() {
		ExifInterface exif = null;
		int rotate = 0;
		try {
			exif = new ExifInterface(mJpegFilename);
			// A missing tag reads as 0 and so gives no rotation.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			Log.d(TAG, "ExifInterface orientation = " + orientation);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			// Flipped, transposed and undefined orientations also give 0.
			default:
				rotate = 0;
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}

		return rotate;
	}
}
