/*
 * Base for contexts backed by a native handle. Thumbnail, icon, ioctl and progress-listener
 * requests go to the native layer, with subclasses supplying the ioctl, progress and close calls.
 * Validity rests on one global counter: a context records it at construction, close moves only
 * that context's copy, and invalidateAllContexts bumps the counter so every context and pending
 * handler goes stale at once. The request methods first check validity and otherwise return their
 * default after setting CONTEXT_CLOSED as the last result. Nested classes adapt native callbacks
 * to thumbnail results, output and input streams, and metadata maps.
 */
package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_device_icon_j;
import com.pv.nmc.tm_dmr_cp_j;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_progressListenerInterface;
import com.pv.twonky.filetransfer.FileTransfers;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.nmc.tm_nmc_async_bestThumbnailListenerInterface;
import com.pv.util.TextUtils;
import com.pv.nmc.tm_nmc_downloadListenerInterface;
import java.io.IOException;
import java.io.OutputStream;
import com.pv.nmc.tm_nmc_metadataListenerInterface;
import com.pv.twonky.metadata.Metadata;
import com.pv.nmc.tm_nmc_uploadListenerInterface;
import java.io.EOFException;
import java.io.InputStream;

abstract class ContextBaseImpl {
	private static final String TAG = "ContextBaseImpl";
	
	static final int BAD_CONTEXT_ID = -1;
	static final int NO_CONTEXT = 0;

	
	/**
	 * Global generation counter; a context or handler stays valid only while its recorded value
	 * equals it.
	 */
	static int sValidation = 0;
	
	int mContext;
	private int mValidAt;
	
	ContextBaseImpl(int context) {
		mContext = context;
		mValidAt = sValidation;
	}

	static boolean check(int code) {
		return MediaControlResult.check(code);
	}
	
	static void invalidateAllContexts() {
		// Incrementing first makes checkValid fail for every existing context and handler before
		// the native layers and pending handlers are told to shut down.
		sValidation++;
		tm_dmr_cp_j.onContextsInvalid();
		tm_dms_cp_j.onContextsInvalid();
		tm_nmc_common_j.onContextsInvalid();
		AsyncHandlerBase.onContextsInvalid();
		FileTransfers.getFileTransferQueue().closeAll();
	}
	
	boolean checkValid() {
		boolean valid = (mValidAt == sValidation);
		if (!valid) {
			MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
		}
		return valid;
	}
	
	public void close() {
		if (mValidAt == sValidation) {
			// Setting the copy one behind makes isClosed true and keeps doClose from running
			// twice. A later increment of sValidation keeps the copy unequal.
			mValidAt = (sValidation - 1);
			doClose();
		}
	}
	
	abstract void doClose();
	abstract int doIoCtl(String command, tm_string_class_j result);
	abstract int doIoCtlAsync(String command, tm_nmc_async_resultListenerInterface result, int timeoutMs, tm_int32_class_j idHolder);
	abstract int doSetProgressListener(tm_nmc_progressListenerInterface listener, int events);

	public ThumbnailInfo getBestThumbnailUri(ThumbnailType type, String dmsUri, int size, boolean fallback) {
		ThumbnailInfo result = null;
		if (checkValid()) {
			tm_string_class_j tmThumbUri = new tm_string_class_j(null);
			tm_int32_class_j tmOriginalWidth = new tm_int32_class_j(0);
			tm_int32_class_j tmOriginalHeight = new tm_int32_class_j(0);
			tm_int32_class_j tmScaledWidth = new tm_int32_class_j(0);
			tm_int32_class_j tmScaledHeight = new tm_int32_class_j(0);
			// The native call fills the holders; only a successful code builds a ThumbnailInfo,
			// and otherwise null is returned.
			if (check(tm_nmc_common_j.getBestThumbnailUri(mContext, type.mCode, dmsUri, size, fallback, tmThumbUri, tmOriginalWidth, tmOriginalHeight, tmScaledWidth, tmScaledHeight))) {
				result = new ThumbnailInfo(tmThumbUri.Value, tmOriginalWidth.Value, tmOriginalHeight.Value, tmScaledWidth.Value, tmScaledHeight.Value);
			}
		}
		return result;
	}


	public AsyncOperation getBestThumbnailUriAsync(ThumbnailType type, String dmsUri, int size, boolean fallback, AsyncListener listener, long timeoutMilliseconds) {
		AsyncOperation result = null;
		if (checkValid()) {
			BestThumbnailAsyncHandler handler = new BestThumbnailAsyncHandler(listener);
			boolean onward =
				check(
					tm_nmc_common_j.tm_nmc_get_best_thumbnail_uri_async_jni(
						mContext,
						type.mCode,
						dmsUri,
						size,
						null,
						fallback,
						handler,
						AsyncHandler.toInt(timeoutMilliseconds),
						handler.getIdHolder()
					)
				);
			// A handler that failed to start is dropped from the pending map so onContextsInvalid
			// never notifies it. On success the caller gets the wrapped proxy, which is also what
			// the listener will receive.
			if (!onward) {
				handler.release();
			}
			result = !onward ? null : (AsyncOperation)handler.wrap();
		}
		return result;
	}
	
	public int getIconCount() {
		int result = 0;
		if (checkValid()) {
			tm_int32_class_j count = new tm_int32_class_j(0);
			if (check(tm_device_icon_j.tm_get_device_icon_count_jni(mContext, count))) {
				result = count.Value;
			}
		}
		return result;
	}

	public IconInfo getIconInfo(int iconIndex) {
		IconInfo result = null;
		if (checkValid()) {
			tm_int32_class_j tmWidth = new tm_int32_class_j(0);
			tm_int32_class_j tmHeight = new tm_int32_class_j(0);
			tm_string_class_j tmMimeType = new tm_string_class_j(null);
			tm_string_class_j tmUrl = new tm_string_class_j(null);
			if (check(tm_device_icon_j.tm_get_device_icon_info_jni(mContext, iconIndex, tmWidth, tmHeight, tmMimeType, tmUrl))) {
				result = new IconInfo(tmWidth.Value, tmHeight.Value, tmMimeType.Value, tmUrl.Value);
			}
		}
		return result;
	}

	public int ioCtl(String command, int defaultResult) {
		int result = defaultResult;
		if (checkValid()) {
			tm_string_class_j output = new tm_string_class_j(null);
			check(doIoCtl(command, output));
			// The native code is checked but does not decide the result. An empty or absent reply
			// keeps defaultResult, and a non-integer reply such as "on" is logged and also keeps
			// it.
			if (output.Value != null && output.Value.length() != 0) {
				try {
					result = Integer.parseInt(output.Value);
				}
				catch (Exception e) {
					Log.w(TAG, "ioCtl(" + command + ") returned a non-integer value: " + output.Value);
				}
			}
		}
		return result;
	}
	
	public String ioCtl(String command, String defaultResult) {
		String result = defaultResult;
		if (checkValid()) {
			tm_string_class_j output = new tm_string_class_j(null);
			check(doIoCtl(command, output));
			// An empty or null reply falls back to defaultResult whatever the native code was.
			result = (output.Value == null || output.Value.length() == 0 ? defaultResult : output.Value);
		}
		return result;
	}
	
	public boolean ioCtl(String command) {
		return !checkValid() ? false : check(doIoCtl(command, new tm_string_class_j(null)));
	}
	
	public AsyncOperation ioCtlAsync(String command, AsyncListener listener, long timeoutMilliseconds) {
		AsyncOperation result = null;
		if (checkValid()) {
			AsyncHandler.IdentityHandler handler = new AsyncHandler.IdentityHandler(listener);
			boolean onward = check(doIoCtlAsync(command, handler, AsyncHandler.toInt(timeoutMilliseconds), handler.getIdHolder()));
			if (!onward) {
				handler.release();
			}
			result = !onward ? null : (AsyncOperation)handler.wrap();
		}
		return result;
	}
	
	public AsyncOperation ioCtlIntAsync(String command, AsyncListener listener, long timeoutMilliseconds) {
		AsyncOperation result = null;
		if (checkValid()) {
			// Same start sequence as ioCtlAsync, but the reply string is parsed into an Integer,
			// which is null when the reply is absent or non-numeric.
			AsyncHandler.StringToIntHandler handler = new AsyncHandler.StringToIntHandler(listener);
			boolean onward = check(doIoCtlAsync(command, handler, AsyncHandler.toInt(timeoutMilliseconds), handler.getIdHolder()));
			if (!onward) {
				handler.release();
			}
			result = !onward ? null : (AsyncOperation)handler.wrap();
		}
		return result;
	}
	
	public boolean isClosed() {
		return mValidAt != sValidation;
	}
	
	public boolean setProgressListener(final ProgressListener listener, int eventMask) {
		// A null listener is passed to the native layer as null. Otherwise only the event 65536
		// reaches onTimeout, whose answer is returned, and every other event answers true.
		return !checkValid() ? false : check(doSetProgressListener(listener == null ? null : new tm_nmc_progressListenerInterface() {
			public boolean progressCallback(int ctx, int event_mask) {
				// 65536 is the native timeout progress event
				return (event_mask == 65536) ? listener.onTimeout(ctx) : true;
			}
		}, eventMask));
	}
	
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.getClass().getSimpleName() + "_" + mContext + (isClosed() ? "[CLOSED]" : "");
	}

	/**
	 * Extends AsyncHandlerBase directly, since the native thumbnail callback carries the uri and
	 * two size strings instead of one object.
	 */
	static class BestThumbnailAsyncHandler extends AsyncHandlerBase implements tm_nmc_async_bestThumbnailListenerInterface {

		public BestThumbnailAsyncHandler(AsyncListener listener) {
			super(listener);
		}

		/**
		 * Sizes arrive as "WIDTHxHEIGHT": "640x480" gives 640 and 480. A missing 'x', or one at
		 * index 0, leaves zeros, and "640xabc" keeps width 640 with height 0. No ThumbnailInfo is
		 * built for an empty uri, and the error code is passed on regardless.
		 */
		public void resultCallback(int local_context, int requestid, String thumbnail_uri, String original_size, String scaled_size, int error) {
			MediaControlResult result = MediaControlResult.toResult(error);
			ThumbnailInfo info = null;
			if (!TextUtils.isEmpty(thumbnail_uri)) {
				int originalWidth = 0;
				int originalHeight = 0;
				int scaledWidth = 0;
				int scaledHeight = 0;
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

	static class DownloadStreamWrapper implements tm_nmc_downloadListenerInterface {

		private static final String TAG = "DownloadStreamWrapper";
		private OutputStream mStream;

		/**
		 * A null stream is rejected here, so the callback never checks for one.
		 */
		public DownloadStreamWrapper(OutputStream stream) {
			mStream = stream;
			if (mStream == null) {
				throw new NullPointerException();
			}
		}

		/**
		 * Returns true only after writing a non-empty chunk. A null chunk is logged and answers
		 * false, and an empty chunk closes the stream and also answers false.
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

	static class MetadataReceiver implements tm_nmc_metadataListenerInterface {

		final Metadata mMap;

		MetadataReceiver(Metadata map) {
			mMap = map;
		}

		public boolean metadataCallback(int flags, String propertyName, String value, int index) {
			boolean result = true;
			// Only flags value 1 stores the value, under the interned property name at the given
			// index; any other flags value stores nothing and answers false.
			if (flags == 1) {
				mMap.setValue(propertyName.intern(), index, value);
			}
			else {
				result = false;
			}
			return result;
		}

	}

	static class UploadStreamWrapper implements tm_nmc_uploadListenerInterface {
		private static final String TAG = "UploadStreamWrapper";
		private InputStream mStream;

		public UploadStreamWrapper(InputStream stream) {
			mStream = stream;
			if (mStream == null) {
				throw new NullPointerException();
			}
		}

		/**
		 * Fills at most data.length bytes. End of stream (-1), a zero-byte read and EOFException
		 * all answer 0, while any other exception answers -1.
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
}
