package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_uploadListenerInterface;
import com.pv.util.Log;

import java.io.EOFException;
import java.io.InputStream;

class ContextBaseImpl$UploadStreamWrapper implements tm_nmc_uploadListenerInterface {
	private static final String TAG = "UploadStreamWrapper";
	private InputStream mStream;
	
	public ContextBaseImpl$UploadStreamWrapper(InputStream stream) {
		mStream = stream;
		if (mStream == null) {
			throw new NullPointerException();
		}
	}
	
	/**
	 * Returns the bytes read. End of stream or EOFException gives 0, and any other read failure
	 * gives -1.
	 */
	public int uploadCallback(byte[] data) {
		int result = 0;
		try {
			result = mStream.read(data);
			result = result > 0 ? result : 0;
		}
		catch (EOFException eof) {
			// ignore
		}
		catch (Exception e) {
			result = -1;
			Log.w(TAG,"Exception reading from InputStream.", e);
		}
		return result;
	}
}
