/*
 * Downloads one URL over HTTP into a partial ".part" file and renames it to the target file once
 * the body has been read. The item is built fresh from a URI, from a known destination file, or
 * from values stored in SharedPreferences by save(). performSyncDownload() opens the connection,
 * asking for a byte range when a partial file already exists. handleGotResponse() then checks the
 * resume reply, picks the target name, copies the body and reports progress. Most shared fields
 * are read and written while locked on downloadManager, and finalizeDownload() aborts the request
 * and closes both streams.
 */
package com.pv.download.http;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.pv.download.AnyDownloadItem;
import com.pv.download.DownloadManager;
import com.pv.download.DownloadQueue;
import com.pv.download.ProgressiveStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpDownloadItem extends AnyDownloadItem {

	private URI uri;
	private String category;
	
	/**
	 * Partial file that bytes are written to while downloading. Every path that sets it uses the
	 * destination path plus PART_EXT, and its length on disk gives the resume offset.
	 */
	private File fileNamePart;
	private String targetName;
	private File fileNameDest;
	
	private HttpGet httpGet;
	private HttpResponse response;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Set only when the overwrite prompt answers 3. overwrite() acts only while this is true.
	 */
	private boolean waitingForOverwriteConfirmation;

	private final static String PART = "part";
	private final static String PART_EXT = "." + PART;
	private final static String TAG = "HttpDownloadItem";

	/**
	 * Destination is known up front, so the part file is derived at once, e.g. /x/a.mp3 gives
	 * /x/a.mp3.part. With a null file these fields stay null until handleGotResponse() names the
	 * target.
	 */
	public HttpDownloadItem(DownloadManager downloadManager, DownloadQueue downloadQueue, File destFile) {
		super(downloadManager, downloadQueue, destFile);
		if (destFile != null) {
			uri = null;
			category = null;
			targetName = destFile.getName();
			fileNameDest = destFile;
			fileNamePart = new File(destFile.toString() + PART_EXT);
		}
	}

	/**
	 * Reads back every key that save() writes, each prefixed with idPrefix. An unparsable stored
	 * url is rethrown as IllegalArgumentException, and missing file keys give null fields.
	 */
	public HttpDownloadItem(DownloadManager downloadManager, DownloadQueue downloadQueue, SharedPreferences prefs,
			String idPrefix) {
		super(downloadManager, downloadQueue, prefs, idPrefix);
		try {
			uri = new URI(prefs.getString(idPrefix + "url", null));
		} catch (URISyntaxException e) {
			Log.e(TAG, "invalid URL", e);
			throw new IllegalArgumentException("invalid URL: " + e);
		}
		this.name = prefs.getString(idPrefix + "name", null);
		this.category = prefs.getString(idPrefix + "category", null);
		this.key = prefs.getString(idPrefix + "key", null);
		this.downloadState = prefs.getInt(idPrefix + "downloadState", REMOVED);
		this.targetName = prefs.getString(idPrefix + "targetName", null);
		this.contentSize = prefs.getLong(idPrefix + "contentSize", -1L);
		this.contentType = prefs.getString(idPrefix + "contentType", null);
		this.fileNameDest = getFile(prefs, idPrefix + "fileNameDest");
		this.fileNamePart = getFile(prefs, idPrefix + "fileNamePart");
		this.bytesRead = prefs.getLong(idPrefix + "bytesRead", 0);
		this.errorCode = prefs.getInt(idPrefix + "errorCode", 0);
		this.errorMsg = prefs.getString(idPrefix + "errorMsg", null);
		// a download that was running or queued when saved is restored as stopped
		if (this.downloadState == DOWNLOADING || this.downloadState == PAUSED)
			this.downloadState = PENDING;
	}

	public HttpDownloadItem(DownloadManager downloadManager, URI uri, String target, String category) {
		super(downloadManager, target);
		this.uri = uri;
		this.category = category;
		this.key = uri.normalize().toString();
		this.downloadManager.fireEvent(this, 8, null);
	}

	/**
	 * Tries name(1).ext, name(2).ext and so on until neither the file nor its part file exists,
	 * e.g. "song.mp3" becomes "song(1).mp3". Only the last dot splits off the extension, so
	 * "a.tar.gz" becomes "a.tar(1).gz". The loop ends only when a free name is found.
	 */
	private void calcNumeratedTargetFile(File originalFile) {
		String fileName = originalFile.getName();
		String ext;
		int idx = fileName.lastIndexOf('.');
		if (idx == -1) {
			ext = "";
		} else {
			ext = fileName.substring(idx);
			fileName = fileName.substring(0, idx);
		}
		int count = 0;
		while (true) {
			count++;
			String name = fileName + "(" + count + ")" + ext;
			File target = downloadManager.getDownloadPath(this, name);
			File targetPart = new File(target.toString() + PART_EXT);
			if (!target.exists() && !targetPart.exists()) {
				targetName = name;
				fileNameDest = target;
				fileNamePart = targetPart;
				break;
			}
		}
	}

	/**
	 * Returns true only when the file existed and was removed. A failed delete fires event -6; a
	 * null or absent file returns false quietly.
	 */
	private boolean deleteFile(File f) {
		if (f != null && f.exists()) {
			if (f.delete())
				return true;
			else
				downloadManager.fireEvent(this, -6, null);
		}
		return false;
	}

	// Reads until the buffer is full or the stream ends; returns -1 only if nothing was read.
	private int fillBuffer(InputStream is, byte[] buf) throws IOException {
		int pos = 0;
		int bytesLen = buf.length;
		int bytesRead = 0;

		while (pos < bytesLen) {
			bytesRead = is.read(buf, pos, bytesLen - pos);
			if (bytesRead == -1)
				break;
			pos += bytesRead;
		}
		// A short final chunk is still returned, and only the call after it gives -1. Example:
		// 3000 bytes left with an 8192-byte buffer returns 3000, then -1.
		if (bytesRead == -1 && pos == 0)
			return -1;
		return pos;
	}

	private File getFile(SharedPreferences prefs, String key) {
		String value = prefs.getString(key, null);
		if (value == null)
			return null;
		return new File(value);
	}

	private void handleGotResponse(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		int status = response.getStatusLine().getStatusCode();
		Log.v(TAG, "connection established: " + this.key + " status=" + status);
		// Stays 0 unless a 206 reply confirms the requested offset. The output file is opened for
		// append only when this is above 0.
		long rangeOffset = 0;
		if (this.rangeOffset > 0) {
			boolean invalid = false;
			// The server ignored the Range header and sent the whole body. The offset stays 0, so
			// the part file is truncated and rewritten from the start.
			if (status == 200) {
				Log.w(TAG, "resume not suppported by server");
			} else if (status == 416) {
				Log.e(TAG, "Requested range not satisfiable");
				invalid = true;
			} else if (status == 206) {
				// Expects a value such as "bytes 1000-4999/5000". The total after '/' must equal a
				// contentSize already known. The start between the six-character "bytes " prefix
				// and '-' must equal the offset that was requested.
				Header header = response.getFirstHeader("content-range");
				if (header == null) {
					Log.e(TAG, "content-range missing");
					invalid = true;
				} else {
					String str = header.getValue();
					int idx = str.indexOf('/');
					if (idx == -1) {
						Log.e(TAG, "missing / in content-range");
						invalid = true;
					} else {
						long oldContentSize = this.contentSize;
						long rangeSize;
						try {
							rangeSize = Long.parseLong(str.substring(idx + 1));
						} catch (Exception e) {
							Log.e(TAG, "invalid content-range", e);
							// An unparsable total becomes -1. That passes the check only when no
							// size was known before.
							rangeSize = -1;
						}
						if (oldContentSize >= 0 && rangeSize != oldContentSize) {
							Log.e(TAG, "range size mismatch: " + str);
							invalid = true;
						} else {
							idx = str.indexOf('-');
							if (idx == -1) {
								Log.e(TAG, "invalid range: " + str);
								invalid = true;
							} else {
								try {
									rangeOffset = Long.parseLong(str.substring(6, idx));
								} catch (Exception e) {
									Log.e(TAG, "range offset mismatch: " + e);
									rangeOffset = -1;
								}
								if (rangeOffset != this.rangeOffset) {
									Log.e(TAG, "range offset mismatch: " + str);
									invalid = true;
								} else {
									Log.v(TAG, "resuming from " + rangeOffset);
									// A confirmed partial reply is handled from here on like a
									// full 200 reply.
									status = 200;
								}
							}
						}
					}
				}
			}
			// The resume cannot be trusted, so the partial data is discarded and the download
			// restarts from byte zero as PENDING.
			if (invalid) {
				Log.e(TAG, "resume failed or not supported");
				synchronized (downloadManager) {
					finalizeDownload();
					deleteCachedData();
					this.downloadState = PENDING;
					startDownload();
					return;
				}
			}
		}
		if (status != 200) {
			String msg = status + " - " + response.getStatusLine().getReasonPhrase();
			Log.e(TAG, "transfer error: " + msg);
			synchronized (downloadManager) {
				// handleIOError decides, through its return value, whether the item is treated as
				// failed.
				if (handleIOError("connection error " + msg, null))
					handleDownloadFailure();
			}
			return;
		}

		long currTime;
		OutputStream out;
		synchronized (downloadManager) {
			startTime = currTime = System.currentTimeMillis();
			lastUpdate = currTime;
			
			// Commits the confirmed offset so that progress counts from the resume point.
			this.rangeOffset = rangeOffset;
			this.bytesRead = rangeOffset;
			
			// Total size is the remaining length plus the offset, e.g. 4000 + 1000 = 5000. An
			// unknown length gives -1.
			long length = entity.getContentLength();
			if (length < 0)
				this.contentSize = -1;
			else
				this.contentSize = length + rangeOffset;
			Header contentTypeHeader = entity.getContentType();
			this.contentType = contentTypeHeader != null ? contentTypeHeader.getValue() : null;
			
			// Free space is checked only for a fresh download whose size is known.
			if (this.contentSize > 0 && rangeOffset == 0) {
				boolean toLarge = !downloadManager.checkSizeAndFreeSpace(this, rangeOffset);
				if (toLarge) {
					if (handleError(-11, null))
						handleDownloadFailure();
					return;
				}
			}
			
			// With no destination yet, the name comes from this.name or else from the last path
			// segment of the Location header. A missing header throws NullPointerException, which
			// is caught, and "." or ".." is rejected. An empty result ends with error -4.
			if (fileNameDest == null) {
				String name = "";
				if (this.name != null) {
					name = this.name;
				} else {
					try {
						String location = response.getFirstHeader("Location").getValue();
						name = (new URL(location)).getFile();
						int idx = name.lastIndexOf('/');
						if (idx != -1)
							name = name.substring(idx + 1);
						name = new File(name).getName();
						if (".".equals(name) || "..".equals(name))
							name = "";
					} catch (MalformedURLException ex1) {
						Log.e(TAG, "could not get download location", ex1);
					} catch (NullPointerException ex2) {
						Log.e(TAG, "could not get download location", ex2);
					}
					
					if (TextUtils.isEmpty(name)) {
						if (handleError(-4, name))
							handleDownloadFailure();
						return;
					}
				}
	
				targetName = name;
				fileNameDest = downloadManager.getDownloadPath(this, name);
				fileNamePart = new File(fileNameDest.toString() + PART_EXT);
				// Answer 1 deletes the old file, answer 4 picks a numbered name, and any other
				// answer drops this request. After answer 3, overwrite() starts a new request
				// later; every other answer reports error -7.
				if (fileNameDest.exists()) {
					int result = downloadManager.fireConfirmOverwrite(this, fileNameDest);
					if (result == 1) {
						downloadManager.handleOverwrite(fileNameDest);
						deleteFile(fileNameDest);
					} else if (result == 4) {
						calcNumeratedTargetFile(new File(name));
					} else {
						httpGet.abort();
						httpGet = null;
						this.response = null;
						if (result == 3) {
							// answer arrives later through overwrite()
							waitingForOverwriteConfirmation = true;
						} else {
							if (handleError(-7, fileNameDest.toString()))
								handleDownloadFailure();
						}
						return;
					}
				}
			}
			
			try {
				// Appends when resuming and truncates otherwise.
				out = outputStream = new FileOutputStream(fileNamePart, rangeOffset > 0);
			} catch (Throwable e) {
				handleDownloadError(e);
				return;
			}
			
			Log.v(TAG, "received response: " + this.key + " type=" + this.contentType + " size=" + this.contentSize);
			downloadManager.fireEvent(this, 1, response);
		}

		InputStream in = null;
		try {
			// The body is read and written outside the lock. Only the progress update takes the
			// lock, and it is limited to one event per 1000 ms.
			final byte[] buf = new byte[8192];
			in = entity.getContent();
			inputStream = in;
			notification = downloadManager.startNotification(this, false);
			while (true) {
				int bytesRead = fillBuffer(in, buf);
				if (bytesRead < 0)
					break;
				out.write(buf, 0, bytesRead);
				
				synchronized (downloadManager) {
					this.bytesRead += bytesRead;
					currTime = System.currentTimeMillis();
					if (currTime - lastUpdate >= 1000) {
						lastUpdate = currTime;
						if (notification != null)
							notification.update();
						downloadManager.fireEvent(this, 2, null);
					}
				}
			}
		} catch (Throwable t) {
			// A read or write failure ends the notification, hands the error to
			// handleDownloadError and skips completion.
			synchronized (downloadManager) {
				if (notification != null)
					downloadManager.endNotification(notification, true);
				handleDownloadError(t);
			}
			return;
		} finally {
			// finalizeDownload may already have closed and cleared the stream
			if (in != null && in == inputStream) {
				try {
					in.close();
				} catch (Throwable e) {
				}
				inputStream = null;
			}
		}
		
		// Reached only after the body stream has reported its end.
		handleDownloadCompleted();
	}

	/**
	 * Matches any name ending in "part", with or without the dot.
	 */
	public static boolean isPartialDownloadFile(File file) {
		if (file != null) {
			String name = file.getName();
			if (name != null && name.endsWith(PART))
				return true;
		}
		return false;
	}

	private void saveFile(SharedPreferences.Editor prefs, String key, File f) {
		if (f != null) {
			prefs.putString(key, f.toString());
		}
	}

	@Override
	protected void deleteCachedData() {
		super.deleteCachedData();
		deleteFile(fileNamePart);
	}

	@Override
	protected void deleteCompletedFile() {
		super.deleteCompletedFile();
		deleteFile(fileNameDest);
	}

	/**
	 * Only the destination path counts, not the part file.
	 */
	@Override
	protected boolean downloadedFile(File f) {
		return fileNameDest.equals(f);
	}

	/**
	 * Aborting the request first closes the connection; then both streams are closed and cleared,
	 * ignoring any close failure.
	 */
	@Override
	protected void finalizeDownload() {
		if (httpGet != null) {
			httpGet.abort();
			httpGet = null;
		}
		if (response != null) {
			response = null;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Throwable ignore) {
			}
			inputStream = null;
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Throwable ignore) {
			}
			outputStream = null;
		}
		super.finalizeDownload();
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public URI getContentLocation() {
		return uri;
	}

	@Override
	public int getDownloadType() {
		return DOWNLOAD_HTTP;
	}

	/**
	 * While downloading or paused, readers follow the growing part file; once completed, they read
	 * the destination. Each stream is registered so handleStreamsCompleted() can move it to the
	 * final file.
	 */
	@Override
	public ProgressiveStream getStream() throws IOException {
		synchronized (downloadManager) {
			ProgressiveStream ps;
			if (downloadState == DOWNLOADING || downloadState == PAUSED) {
				ps = new ProgressiveStream(this, fileNamePart, true);
			} else if (downloadState == COMPLETED) {
				ps = new ProgressiveStream(this, fileNameDest, false);
			} else {
				throw new IOException("invalid download state");
			}
			if (streams == null)
				streams = new ArrayList<ProgressiveStream>();
			streams.add(ps);
			return ps;
		}
	}

	@Override
	public String getTargetBookmark() {
		return null;
	}

	@Override
	public File getTargetFile() {
		return fileNameDest;
	}

	@Override
	public String getTargetName() {
		synchronized (downloadManager) {
			return fileNameDest != null ? fileNameDest.getName() : null;
		}
	}

	/**
	 * Locks all open streams, replaces any existing destination with the part file, and points
	 * each stream at the renamed file with the final size before unlocking. A failed rename
	 * reports error -8 and returns false.
	 */
	@Override
	protected boolean handleStreamsCompleted() {
		if (streams != null) {
			for (ProgressiveStream ps : streams)
				ps.lockStream();
		}
		
		fileNameDest.delete();
		boolean result = fileNamePart.renameTo(fileNameDest);
		if (streams != null) {
			for (ProgressiveStream ps : streams) {
				ps.switchToCompletedFile(fileNameDest, contentSize);
				ps.unlockStream();
			}
		}
		if (!result) {
			if (handleError(-8, fileNameDest.toString())) {
				handleDownloadFailure();
			}
			return false;
		}
		return true;
	}

	/**
	 * Does nothing unless a deferred overwrite prompt is pending. Otherwise it deletes the
	 * existing target and restarts the download from PENDING.
	 */
	@Override
	public void overwrite() {
		synchronized (downloadManager) {
			if (waitingForOverwriteConfirmation) {
				waitingForOverwriteConfirmation = false;
				downloadManager.handleOverwrite(fileNameDest);
				deleteFile(fileNameDest);
				this.downloadState = PENDING;
				startDownload();
			}
		}
	}

	/**
	 * Setup runs under the lock, but the blocking execute() call does not. A second call while
	 * DOWNLOADING returns at once, and a COMPLETED item first deletes its finished file.
	 */
	@Override
	protected void performSyncDownload() {
		HttpClient httpClient = null;
		synchronized (downloadManager) {
			if (downloadState == DOWNLOADING) {
				return;
			} else if (downloadState == COMPLETED) {
				deleteCompletedFile();
			}
			
			Log.v(TAG, "startDownload: " + key);
			downloadState = DOWNLOADING;
			
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			
			httpClient = new DefaultHttpClient(params);
			

			Log.e(TAG, "performSyncDownload, uri: " + uri.toString());
			
			httpGet = new HttpGet(uri);

			// resume from an existing partial file
			rangeOffset = 0L;
			// An existing 1000-byte part file sends "Range: bytes=1000-". handleGotResponse() then
			// checks whether the server honoured it.
			if (fileNamePart != null && fileNamePart.exists()) {
				long length = fileNamePart.length();
				if (length > 0L) {
					rangeOffset = length;
					bytesRead = length;
					httpGet.addHeader("Range", "bytes=" + length + "-");
				}
			}
		}
		
		try {
			response = httpClient.execute(httpGet);
		} catch (Throwable t) {
			synchronized (downloadManager) {
				// The error is recorded only when this thread is still the item's worker. The
				// connection manager is shut down on both the error path and the success path.
				if (thread == Thread.currentThread()) {
					Log.e(TAG, "could not create connection", t);
					handleIOError("could not create connection", t);
					thread = null;
				}
			}
			httpClient.getConnectionManager().shutdown();
			return;
		}

		handleGotResponse(response);
		httpClient.getConnectionManager().shutdown();
	}
	
	@Override
	protected boolean save(SharedPreferences.Editor prefs, String idPrefix) {
		// A null URI is stored as "", and null files are not written, so the restoring constructor
		// reads them back as null.
		prefs.putString(idPrefix + "url", uri == null ? "" : uri.toString());
		prefs.putString(idPrefix + "name", name);
		prefs.putString(idPrefix + "category", category);
		prefs.putString(idPrefix + "key", key);
		prefs.putInt(idPrefix + "downloadState", downloadState);
		prefs.putString(idPrefix + "targetName", targetName);
		prefs.putLong(idPrefix + "contentSize", contentSize);
		prefs.putString(idPrefix + "contentType", contentType);
		saveFile(prefs, idPrefix + "fileNameDest", fileNameDest);
		saveFile(prefs, idPrefix + "fileNamePart", fileNamePart);
		prefs.putLong(idPrefix + "bytesRead", bytesRead);
		prefs.putInt(idPrefix + "errorCode", errorCode);
		prefs.putString(idPrefix + "errorMsg", errorMsg);
		return true;
	}

}
