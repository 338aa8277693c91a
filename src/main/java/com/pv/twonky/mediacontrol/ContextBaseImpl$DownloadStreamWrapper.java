package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_downloadListenerInterface;
import com.pv.util.Log;

import java.io.IOException;
import java.io.OutputStream;

class ContextBaseImpl$DownloadStreamWrapper implements tm_nmc_downloadListenerInterface {

	private static final String TAG = "DownloadStreamWrapper";
	private OutputStream mStream;
	
	public ContextBaseImpl$DownloadStreamWrapper(OutputStream stream) {
		mStream = stream;
		if (mStream == null) {
			throw new NullPointerException();
		}
	}
	
	/**
	 * Returns true only after a successful write. An empty array closes the stream and returns
	 * false. Null or a failed write also returns false, and the stream stays open.
	 */
	public boolean downloadCallback(byte[] data) {
		boolean result = false;
		if (data == null) {
			Log.w(TAG, "null buffer received from native layer, signalling an error.");
		}
		else if (data.length != 0) {
			try {
				mStream.write(data);
				result = true;
			}
			catch (Exception e) {
				Log.w(TAG, "Exception writing to OutputStream.", e);
			}
		}
		else {
			try {
				mStream.close();
			}
			catch (IOException e) {
				Log.e(TAG,"Exception closing OutputStream", e);
			}
		}
		return result;
	}
}
