package com.pv.data.cache.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pv.data.cache.BitmapFetcher;
import com.pv.util.FileUtils;
import com.pv.util.Instrumentation;
import com.pv.util.Log;
import com.pv.util.NumberUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A utility class that fetches bitmaps from the internet. Uses a small database
 * to cache fetched bitmaps for future use.
 * 
 */
public class BitmapFetcherImpl extends BitmapFetcher {

	private static volatile BitmapDB sBitmapDB = null;
	private static Integer sSyncThing = 1;
	private Context mContext = null;
	/**
	 * The throwable that caused an error while loading a bitmap. Null if no
	 * error occured.
	 */
	Throwable mErrorThrowable;
	/**
	 * Queue for saving bitmaps to BitmapDB.
	 */
	static BlockingQueue mSaveQueue = new LinkedBlockingQueue();
	private static Thread mSaveThread = null;
	private AsyncTaskFetcherWrapper mAsyncTaskFetcherWrapper = null;

	/**
	 * Default constructor.
	 * 
	 * @param context
	 *            A valid application context.
	 * @param uri
	 *            The URI of the bitmap, usually an http URL.
	 * @param key
	 *            The local key under to save the bitmap to local cache.
	 * @param width
	 *            The maximum width the bitmap should have. If the bitmap is
	 *            larger, it will be resized.
	 * @param height
	 *            The maximum height the bitmap should have. If the bitmap is
	 *            larger, it will be resized.
	 */
	public BitmapFetcherImpl(Context context, String uri, String key,
			int width, int height) {
		super(uri, key, -1, width, height);
		mContext = context;
		mAsyncTaskFetcherWrapper = new AsyncTaskFetcherWrapper(this);
	}

	private final boolean cancelAsyncTask() {
		// Passing true also interrupts the worker thread if the fetch is already running.
		return mAsyncTaskFetcherWrapper.cancel(/* mayInterruptIfRunning== */
		true
		);
	}

	/**
	 * Deletes the previously created temporary file. The file is created if a
	 * bitmap cannot be directly loaded from an InputStream.
	 */
	private void deleteTempFile() {
		try {
			File file = new File(getTempFile());
			if (file.exists())
				file.delete();
		} catch (Throwable t) {
			Log
					.e("BitmapFetcher", "Error deleting bitmap temp file "
							+ getTempFile() + ": " + t);
		}
	}

	/**
	 * Fetches from the local database any resampling of a bitmap that can
	 * display onto a canvas.
	 * 
	 * @param key
	 *            The database key to retrieve the bitmap from.
	 * @param canvasWidth
	 *            The width of the canvas on which the bitmap needs to be
	 *            displayed.
	 * @param canvasHeight
	 *            The heigh of the canvas on which the bitmap needs to be
	 *            displayed.
	 * @return Returns a resampling of an image suitable to be drawn on a canvas
	 *         of a given size or null if none could be found.
	 */
	private Bitmap fetchFromDB(String key, int canvasWidth, int canvasHeight) {
		// check local database
		Bitmap result = null;
		BitmapDB bitmapDB = getBitmapDB();
		if (bitmapDB != null) {
			Instrumentation.Stopwatch stopwatch = Instrumentation
					.start("Load bitmap from database.");
			result = bitmapDB.getBitmap(key, canvasWidth, canvasHeight);
			if (result != null) {
				stopwatch.stop();
				// Done
				Log.i("BitmapFetcher", "Bitmap " + key
						+ " loaded from database. Size = "
						+ result.getWidth() + "x" + result.getHeight() + ".");
			}
		}
		return result;
	}

	/**
	 * Gets the shared bitmap DB object, creating and opening it on first use.
	 * 
	 * @return Returns the shared BitmapDB instance.
	 */
	private BitmapDB getBitmapDB() {
		// Double-checked so that only one BitmapDB is created and opened for all fetchers.
		if (sBitmapDB == null) {
			synchronized (sSyncThing) {
				if (sBitmapDB == null) {
					// Initialize BitmapDB
					BitmapDB bitmapDB = new BitmapDB(mContext, "thumbs",
							20, 50);
					bitmapDB.open();
					sBitmapDB = bitmapDB;
				}
			}
		}

		return sBitmapDB;
	}

	/**
	 * Gets the name of the current temporary file. The file itself is not
	 * created by this method.
	 * 
	 * @return Returns the name of the current temporary file. Be careful to
	 *         delete it when it is no longer needed!
	 */
	private String getTempFile() {
		// The name is keyed on this instance's hashCode, so writeTempFile, the FileInputStreams
		// and deleteTempFile all refer to the same path.
		return FileUtils.getTempDirectory(mContext, "examples")
				+ File.separator + hashCode();
	}

	/**
	 * Any failure while checking counts as not stored, which leads to a save attempt.
	 */
	private boolean isInDB(String key, int canvasWidth, int canvasHeight) {
		BitmapDB bitmapDB = getBitmapDB();
		if (bitmapDB == null)
			return false;
		try {
			return bitmapDB.isStored(key, canvasWidth, canvasHeight);
		} catch (Throwable t) {
			Log.e("BitmapFetcher", "Error checking bitmap in database: " + t
					+ ".");
			return false;
		}
	}

	/**
	 * Saves a bitmap to the local database cache.
	 * 
	 * @param bitmap
	 *            Valid bitmap to save.
	 * @param key
	 *            Database key for bitmap.
	 * @param format
	 *            Format to use for saving bitmap. Should be PNG for lossless
	 *            preservation, JPEG for lossy to save space (smaller size and
	 *            faster read/write times).
	 * @param targetWidth
	 *            The desired width of the bitmap to save to the database.
	 * @param targetHeight
	 *            The desired height of the bitmap to save to the database.
	 */
	private void saveToDB(final Bitmap bitmap, final String key,
			final Bitmap.CompressFormat  format, final int targetWidth,
			final int targetHeight) {
		final BitmapDB bitmapDB = getBitmapDB();
		if ((bitmapDB == null) || (bitmap == null))
			return;
		// Saves run later on the background thread, in queue order. The job keeps a reference to
		// the bitmap until it has run.
		mSaveQueue.add(new Runnable() {
			@Override
			public void run() {
				Instrumentation.Stopwatch stopwatch = Instrumentation.start(
						"Save bitmap to database.", TimeUnit.MILLISECONDS);
				if (bitmapDB.putBitmap(key, bitmap, format, targetWidth,
						targetHeight)) {
					long time = stopwatch.stop();
					Log
							.i("BitmapFetcher", "Bitmap " + key
									+ " saved to database in "
									+ format + " format. Time = "
									+ time + "ms. Size = "
									+ bitmap.getWidth() + "x"
									+ bitmap.getHeight() + ".");
				}
			}
		});
		// The queue is static and shared by all fetchers. A single consumer thread is started
		// on the first save of any fetcher.
		synchronized (mSaveQueue) {
		if (mSaveThread == null) {
			// Background consumer that runs the queued save jobs
			mSaveThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The loop never exits. An interrupt while waiting is ignored and take() is
					// called again.
					while (true) {
						try {
							((Runnable) mSaveQueue.take()).run();
						} catch (InterruptedException e) {
						}
					}
				}
			});
			// Minimum priority keeps database writes from competing with fetching and drawing.
			mSaveThread.setPriority(Thread.MIN_PRIORITY);
			mSaveThread.start();
		}
		}
	}

	private final void start_serial() {
		mAsyncTaskFetcherWrapper.execute((Void) null);
	}

	/**
	 * Writes an input stream to the temporary file. Typically used when trying
	 * to load a bitmap from a input stream and that FAILED to do so when used
	 * directly.
	 * 
	 * @param inStream
	 *            The input stream which is used to fetch and save the bitmap.
	 *            The job of closing the stream belongs to the caller of the
	 *            method (the stream is not closed by this method).
	 * @throws IOException
	 *             If stream fails to load or the temporary file cannot be
	 *             written.
	 */
	private void writeTempFile(InputStream inStream) throws IOException {
		String tempFileName = getTempFile();
		FileOutputStream fos = null;
		try {
			byte[] buff = new byte[4096];
			int count;
			fos = new FileOutputStream(tempFileName);
			while ((count = inStream.read(buff)) > 0) {
				fos.write(buff, 0, count);
				// Cancellation is checked after every 4096-byte chunk. CancellationException is
				// rethrown after the stream is closed and reaches fetchBitmap.
				if (isCanceled()) {
					throw new CancellationException(
							"Bitmap fetching canceled.");
				}
			}
			fos.close();
		} catch (IOException iEx) {
			try {
				fos.close();
			} catch (Exception e) {
			}
			throw iEx;
		} catch (CancellationException cEx) {
			try {
				fos.close();
			} catch (Exception e) {
			}
			throw cEx;
		}
	}

	@Override
	public boolean cancel() {
		Log.v("BitmapFetcher","BitmapFetcherImpl cancel");
		return cancelAsyncTask();
	}

	/**
	 * Gets a bitmap, either from the local cache (an image database) or from
	 * the internet.
	 * 
	 * @param uri
	 *            The URI of the image.
	 * @param canvasWidth
	 *            The width of the canvas this bitmap is drawn onto.
	 * @return The resized bitmap. The method will try to avoid out of memory
	 *         errors by resizing the bitmap. At the same time, it will try to
	 *         return a bitmap of the requested resolution.
	 */
	@Override
	public Bitmap fetchBitmap(String uri, int canvasWidth, int canvasHeight) {
		Bitmap img = null;
		InputStream urlstream = null;
		InputStream is = null;
		try {
			// gc run to try and avoid out of memory error
			System.gc();
			// first, check local database
			img = fetchFromDB(getBitmapKey(), canvasWidth, canvasHeight);
			if (img != null) {
				// Done
				Log.i("BitmapFetcher", "Bitmap " + getBitmapKey()
						+ " loaded from database.");
			} else {
				if (isCanceled()) {
					throw new CancellationException("Bitmap fetching canceled.");
				}
				Instrumentation.Stopwatch stopwatch = Instrumentation
						.start("Load bitmap from URI.");
				URLConnection urlCon = new URL(uri).openConnection();
				urlCon.connect();
				urlstream = urlCon.getInputStream();
				is = new BufferedInputStream(urlstream, 1024);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Resampling needs both canvas sides to be positive. Otherwise the bitmap is
				// decoded at full size.
				if ((canvasWidth > 0) && (canvasHeight > 0)) {
					BitmapFactory.Options optionsInfo = new BitmapFactory.Options();
					optionsInfo.inJustDecodeBounds = true;
					// First try to just get the bounds
					if (isCanceled()) {
						throw new CancellationException(
								"Bitmap fetching canceled.");
					}
					BitmapFactory.decodeStream(is, null, optionsInfo);
					if ((optionsInfo.outWidth > 0)
							&& (optionsInfo.outHeight > 0)) {
						// The bounds pass consumed bytes from the stream, so the full decode needs
						// either a rewound stream or a fresh connection.
						boolean needReconnect = false;
						try {
							// Bitmap dimensions could be retrieved,
							// try to reset the network stream
							is.reset();
						} catch (IOException iEx) {
							if (isCanceled()) {
								throw new CancellationException(
										"Bitmap fetching canceled.");
							}
							Log.w("BitmapFetcher", "Input stream for bitmap "
									+ uri
									+ " couldn't be reset, reconnecting "
									+ "instead.");
							// Input stream cannot be reset, reconnect network
							// connection
							needReconnect = true;
						}
						// Both streams are closed before reopening so the old connection is
						// released. The new stream gets the same 1024-byte buffer.
						if (needReconnect) {
							// reconnect network stream
							urlstream.close();
							is.close();
							urlCon = new URL(uri).openConnection();
							urlCon.connect();
							urlstream = urlCon.getInputStream();
							is = new BufferedInputStream(urlstream, 1024);
						}
					} else {
						// Bitmap dimensions could not be retrieved
						if (uri.toLowerCase().contains(".tif")) {
							// This is thrown as a NullPointerException, so it ends up in
							// mErrorThrowable through the Throwable catch below.
							throw new NullPointerException("Could not load "
									+ "bitmap " + uri
									+ ": TIFF format not supported.");
						}
						if (isCanceled()) {
							throw new CancellationException(
									"Bitmap fetching canceled.");
						}
						// Switch to file stream for rest of bitmap fetching
						Log.w("BitmapFetcher", "Bitmap " + uri
								+ " couldn't be preloaded from network stream, "
								+ "switching to file stream.");
						// Close network stream
						urlstream.close();
						is.close();
						// Reconnect
						urlCon = new URL(uri).openConnection();
						urlCon.connect();
						urlstream = urlCon.getInputStream();
						// Write to temporary file
						writeTempFile(urlstream);

						// Open file stream ***instead of*** network stream.
						is = new FileInputStream(getTempFile());
						if (isCanceled()) {
							throw new CancellationException(
									"Bitmap fetching canceled.");
						}
						// Do the preloading
						BitmapFactory.decodeStream(is, null, optionsInfo);
						// Close stream, get ready to reopen it
						is.close();
						// Open file stream (and assign it to is)
						is = new FileInputStream(getTempFile());
					}

					if ((optionsInfo.outWidth > 0)
							&& (optionsInfo.outHeight > 0)) {
						// Got bitmap dimensions
						float widthRatio = NumberUtils.divide(
								optionsInfo.outWidth, canvasWidth);
						float heightRatio = NumberUtils.divide(
								optionsInfo.outHeight, canvasHeight);
						// Sample size is the smaller of the two ratios, rounded, so the decoded
						// bitmap stays at least about canvas size on both sides. For a 2000x1000
						// image and a 500x500 canvas, the ratios are 4 and 2, so inSampleSize is 2
						// and the result is about 1000x500.
						int bestRatio = Math.round(Math.min(widthRatio,
								heightRatio));
						if (bestRatio > 1) {
							options.inSampleSize = bestRatio;
							// The scale is used only for the log message. The actual reduction is
							// done by inSampleSize.
							float scale = NumberUtils.divide(1, bestRatio);
							Log.v("BitmapFetcher", "Resample bitmap " + uri
									+ " at 1:" + bestRatio + " "
									+ optionsInfo.outWidth + "x"
									+ optionsInfo.outHeight + "->"
									+ scale(optionsInfo.outWidth, scale) + "x"
									+ scale(optionsInfo.outHeight, scale)
									+ " to fit " + canvasWidth + "x"
									+ canvasHeight + ".");
						} else {
							Log.v("BitmapFetcher", "No resampling needed "
									+ "for bitmap " + uri + ": size = "
									+ optionsInfo.outWidth + "x"
									+ optionsInfo.outHeight + ", preferred = "
									+ canvasWidth + "x" + canvasHeight + ".");
						}
					} else {
						// Could not get resolution
						Log.w("BitmapFetcher", "Bitmap " + uri
								+ " dimensions couldn't be preloaded.");
					}
				} else {
					Log.w("BitmapFetcher", "Couldn't calculate resampling for "
							+ "bitmap " + uri + ": destination size "
							+ canvasWidth + "x" + canvasHeight + ".");
				}
				// Fully instantiate bitmap
				if (isCanceled()) {
					throw new CancellationException("Bitmap fetching canceled.");
				}
				// At this point is is either the buffered network stream or the temp file stream,
				// depending on the path taken above.
				img = BitmapFactory.decodeStream(is, null, options);
				is.close();
				urlstream.close();
				// The retry goes through the temp file only when the first decode used the network
				// stream. A failed decode from the file is final.
				if ((img == null) && (!(is instanceof FileInputStream))) {
					// Bitmap failed to be loaded from stream, retry using file
					if (isCanceled()) {
						throw new CancellationException(
								"Bitmap fetching canceled.");
					}
					Log.w("BitmapFetcher", "Retrying bitmap " + uri
							+ " using file stream.");
					// Open network connection again
					urlCon = new URL(uri).openConnection();
					urlCon.connect();
					urlstream = urlCon.getInputStream();
					// Write stream to temprorary file
					writeTempFile(urlstream);
					// Open the file stream
					is = new FileInputStream(getTempFile());
					// Fully instantiate bitmap
					img = BitmapFactory.decodeStream(is, null, options);
					// Close streams after loading bitmap
					is.close();
					urlstream.close();
				}
				if (img != null) {
					// Done
					stopwatch.stop();
					Log.i("BitmapFetcher", "Bitmap " + uri
							+ " loaded from URI.");
				} else {
					// Bitmap could not be decoded
					throw new NullPointerException("Could not load bitmap "
							+ uri + ".");
				}
			}
			// resize if the bitmap could not be loaded with the perfect
			// resolution
			if ((canvasWidth > 0) && (canvasHeight > 0)) {
				// Taking the larger ratio shrinks the image only until one side matches the
				// canvas, and the other side stays larger. For 1000x800 on a 500x500 canvas, the
				// ratios are 0.5 and 0.625, so the result is 625x500. An image already smaller on
				// either side gives a ratio of 1 or more and is left as is.
				float maxRatio = Math.max(NumberUtils.divide(canvasWidth, img.getWidth()), 
										  NumberUtils.divide(canvasHeight, img.getHeight()));
				// maxRatio < 1 means img is bigger than canvas, just scale it
				// to fit
				if (maxRatio < 1) {
					Instrumentation.Stopwatch stopwatch = Instrumentation
							.start("Resize bitmap after loading.");
					int newWidth = scale(img.getWidth(), maxRatio);
					int newHeight = scale(img.getHeight(), maxRatio);
					Log.w("BitmapFetcher", "Resample bitmap " + uri
							+ " "
							+ Math.round(maxRatio * 100)
							+ "% after loading, " + img.getWidth() + "x"
							+ img.getHeight() + "->" + newWidth + "x"
							+ newHeight + " to fit " + canvasWidth + "x"
							+ canvasHeight + ".");
					img = Bitmap.createScaledBitmap(img, newWidth, newHeight,
							true/* filter */);
					stopwatch.stop();
				}
			}
			// asynchronously save to local database if it doesn't exist
			if (!(isInDB(getBitmapKey(), canvasWidth, canvasHeight))) {

				Bitmap.CompressFormat bitmapFormat = Bitmap.CompressFormat.PNG;
				if (uri.toLowerCase().contains(".jpg")
						|| uri.toLowerCase().contains(".jpeg")) {
					bitmapFormat = Bitmap.CompressFormat.JPEG;
				}
				saveToDB(img, getBitmapKey(), bitmapFormat, canvasWidth,
						canvasHeight);
			}
		}
		// catches cancellation
		catch (CancellationException cEx) {
			// Notify thread manager that this thread has been canceled
			notifyCanceled();
		} catch (Throwable t) {
			// Errors are stored, not rethrown. The wrapper's doInBackground reads mErrorThrowable
			// to choose between done and notifyError.
			mErrorThrowable = t;
			Log.e("BitmapFetcher", "Exception fetching bitmap: " + t.toString()
					+ " " + toString());
		}
		// This is reached after success, cancellation and error alike, because every Throwable is
		// caught above.
		closeQuietly(is);
		closeQuietly(urlstream);
		deleteTempFile();
		return img;
	}

	private static void closeQuietly(InputStream stream) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
		}
	}
	
	@Override
	public void run() {
		Log.e("BitmapFetcher","BitmapFetcherImpl who called run?? this is deprecated!!");
	}
	
	/**
	 * The fetch runs on the AsyncTask, not on a new Thread, so no thread is returned. An AsyncTask
	 * can be executed only once, so start works once per instance.
	 */
	@Override
	public  Thread start() {
		Log.v("BitmapFetcher","BitmapFetcherImpl start");
	    start_serial();
	    return null;
	}
	@Override
	public Bitmap getBitmap() {
		return (Bitmap)mBitmap;
	}

	/**
	 * A static nested class, so the task holds the fetcher only through this explicit field.
	 */
	static class AsyncTaskFetcherWrapper extends AsyncTask<Void, Void, Throwable> {
		final BitmapFetcherImpl fetcher;
		AsyncTaskFetcherWrapper(BitmapFetcherImpl fe) {
			super();
			fetcher = fe;
		}

		@Override
		protected Throwable doInBackground(Void... params) {
			
			if (isCancelled()) {
		        return null;
		    }
			Log.e("BitmapFetcher", "BitmapFetcherImpl AsyncTaskFetcherWrapper: doInBackground");

			// fetchBitmap catches its own errors and cancellation, so this call returns normally,
			// with null if nothing was loaded.
			fetcher.mBitmap = fetcher.fetchBitmap(fetcher.mUri,
					fetcher.getRequestedWidth(), fetcher
							.getRequestedHeight());
			if (fetcher.mErrorThrowable != null)
			{
				return fetcher.mErrorThrowable;
			}
			return null;
		}
		@Override
		protected void onCancelled(Throwable result) {
			Log.e("BitmapFetcher", "BitmapFetcherImpl AsyncTaskFetcherWrapper: oncanceled");
			fetcher.notifyCanceled();
		}

		@Override
		protected void onPostExecute(Throwable result) {
			if (result == null) {
				fetcher.done();
			} else {
				fetcher.notifyError(result);
			}
			
		}

	}

}
