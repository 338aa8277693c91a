/*
 * Runs a DTCP Move transfer as a download item driven by a DtcpMoveSession instead of a readable
 * stream, so getStream returns null. performSyncDownload checks and prepares state under the
 * downloadManager lock and starts a DownloadUpdateThread that polls session progress every second.
 * It then runs the blocking dtcpSession.start outside the lock. When start returns, clearing
 * updateThread ends the poller, checkDownloadSize validates the result, and completion is
 * reported. save and the SharedPreferences constructor use the same key suffixes, so state
 * survives a restart.
 */
package com.pv.download.dtcpmove;

import android.content.SharedPreferences;
import android.util.Log;

import com.pv.download.AnyDownloadItem;
import com.pv.download.DownloadManager;
import com.pv.download.DownloadQueue;
import com.pv.download.ProgressiveStream;

import java.io.File;
import java.net.URI;

public class DtcpMoveDownloadItem extends AnyDownloadItem {

	private static final String TAG = "DtcpMoveDownloadItem";
	
	/**
	 * isPartialDownloadFile only checks that the name ends with these letters, so both "clip.tmp"
	 * and "mytmp" count as partial.
	 */
	private static final String TMP = "tmp";
	
	DtcpMoveSession dtcpSession;
	private String bookmark;
	private String targetName;
	private String category;
	private File fileNameDest;
	/**
	 * The poller loops only while this field refers to it, so setting it to null stops the poller
	 * after its current sleep.
	 */
	Thread updateThread;

	
	/**
	 * With a null targetFile, every field here stays at its default.
	 */
	public DtcpMoveDownloadItem(DownloadManager dlManager, DownloadQueue queue, File targetFile) {
		super(dlManager, queue, targetFile);
		if (targetFile != null) {
			this.dtcpSession = null;
			this.targetName = targetFile.getName();
			this.category = null;
			this.bookmark = null;
			this.fileNameDest = targetFile;
		}
	}
	
	public DtcpMoveDownloadItem(DownloadManager dlManager, String name, DtcpMoveSession session, String categoryName) 
	{
		super(dlManager, name);

		if(session != null) {
			Log.i(TAG, "DtcpMoveDownloadItem: name=" + name + " dtcpSession=" + session.toString());
		}
		else {
			Log.e(TAG, "DtcpMoveDownloadItem: name=" + name + " dtcpSession=NULL");
		}
		this.dtcpSession = session;
		this.category = categoryName;
		// The session id becomes the item key, and the key is null when there is no session.
		this.key = session != null ? session.getId() : null;

		if(dtcpSession != null) {
			downloadManager.fireEvent(this, 8, null);
		}
	}

	public DtcpMoveDownloadItem(
			DownloadManager downloadManager, 
			DownloadQueue queue, 
			SharedPreferences prefs, 
			String keyPrefix) {
		
		super(downloadManager, queue, prefs, keyPrefix);
		this.name = prefs.getString(keyPrefix + "name", null);
		this.category = prefs.getString(keyPrefix + "category", null);
		this.key = prefs.getString(keyPrefix + "key", null);
		this.downloadState = prefs.getInt(keyPrefix + "downloadState", 6);
		this.targetName = prefs.getString(keyPrefix + "targetName", null);
		this.contentSize = prefs.getLong(keyPrefix + "contentSize", -1);
		this.contentType = prefs.getString(keyPrefix + "contentType", null);
		this.fileNameDest = getFile(prefs, keyPrefix + "fileNameDest");
		this.bytesRead = prefs.getLong(keyPrefix + "bytesRead", 0);
		this.errorCode = prefs.getInt(keyPrefix + "errorCode", 0);
		this.errorMsg = prefs.getString(keyPrefix + "errorMsg", null);
		// Reset an interrupted download state on restart:
		if(downloadState == DOWNLOADING || downloadState == PAUSED) downloadState = PENDING;
	}
	
	/**
	 * The download passes when the file exceeds 90% of contentSize: with 1000 expected, 901 passes
	 * and 900 fails. If getTargetDest returns null, the File constructor throws and the check
	 * fails. With contentSize -1, any length passes because 0 > -0.9.
	 */
	private boolean checkDownloadSize() {
		boolean result = false;

		File f = null;
		
		try {
			f = new File(dtcpSession.getTargetDest());
			if (f == null) {
				return result;
			}
		}catch (Exception e) {
			Log.w("DtcpMoveDownloadItem", "checkDownloadSize: " + e.getLocalizedMessage());
			return result;
		}

		// Accept the download if at least 90% of the expected size arrived
		if (f.length() > 0.9*contentSize) { result = true; }
		else Log.w(TAG, "checkDownloadSize failed, actual size=" + f.length() + ", expected size=" + contentSize);
		
		return result;
	}
	
	/**
	 * Returns true only when the file existed and was deleted. A missing file returns false with
	 * no event, and a failed delete fires event -6.
	 */
	private boolean deleteFile(File file) {
		boolean success = false;
		if (file != null) {
			Log.i(TAG, "deleteFile, file: " + file.getAbsolutePath());
			if (file.exists()) {
				if (!file.delete()) {
					downloadManager.fireEvent(this, -6, null);
				} else {
					success = true;
				}
			}
		}
		return success;		
	}
	
	private File getFile(SharedPreferences prefs, String key) {
		File result = null;
		String path = prefs.getString(key, null);
		if(path != null) {
			result = new File(path);
		}
		return(result);
	}
	
	public static boolean isPartialDownloadFile(File file) {
		// Checks whether the given file name ends with the partial download suffix
		boolean result = false;
		
		if (file != null) {
			String name = file.getName();
			if (name != null) {
				if (name.endsWith(TMP)) {
					result = true;
				}
			}
		}
		
		return result;
	}
	
	private void saveFile(SharedPreferences.Editor editor, String key, File file) {
		if(file != null) {
			editor.putString(key, file.toString());
		}
	}

	// Members Methods
	
	@Override
	protected void deleteCompletedFile() {
		Log.i(TAG, "deleteCompletedFile");
		super.deleteCompletedFile();

		// With a usable destination path the local file is deleted. Otherwise the session is asked
		// to delete the object named by the target bookmark, and a failure there fires -6.
		if (fileNameDest != null && fileNameDest.getAbsolutePath() != null && 
				fileNameDest.getAbsolutePath().length() > 0)
		{
			deleteFile(fileNameDest);
		} else {
			Log.i(TAG, "deleteCompletedFile, call deleteObject with bookmark=" + getTargetBookmark());
			if (!DtcpMoveSession.deleteObject(getTargetBookmark())) {
				downloadManager.fireEvent(this, -6, null);
			}
		}
	}

	@Override
	protected boolean downloadedFile(File partFile) {
		boolean result = false;
		if (partFile != null && fileNameDest != null) {
			// File.equals compares abstract paths, so the same file written with a different path
			// string does not match.
			result = partFile.equals(fileNameDest);
		}
		return result;
	}

	public final String getBookmark() {
		if (dtcpSession != null) {
			return dtcpSession.getBookmark();
		}
		return null;
	}
	
	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public URI getContentLocation() {
		if (dtcpSession != null) {
			return dtcpSession.getSource();
		}
		return null;
	}
	
	@Override
	public int getDownloadType() {
		return DOWNLOAD_DTCP_MOVE;
	}

	@Override
	public ProgressiveStream getStream() {
		return null;
	}

	@Override
	public String getTargetBookmark() {
		Log.i(TAG, "getBookmark");
		// The bookmark is computed once and cached. For example, a target name of "movie.ts"
		// resolves "movie", and a name with no dot is resolved whole.
		if (bookmark == null || bookmark.length() == 0) {
			int start, end, pos;
            String targetName = getTargetName();
            if (targetName != null) {
				start = 0;
				pos = targetName.indexOf(".");
				if (pos >= 0) {
					end = pos;
				} else {
					end = targetName.length();
				}
				bookmark = DtcpMoveSession.resolveTargetBookmark(targetName.substring(start, end));
			}
		}

		if(bookmark != null) {
			Log.i(TAG, "getBookmark, bookmark=" + bookmark);
		}
		return bookmark;
	}

	@Override
	public File getTargetFile() {
		return fileNameDest;
	}

	@Override
	public String getTargetName() {
		
        // Taken from the session on first use and cached after that, so later session changes are
        // not seen.
        if ((targetName == null) && (dtcpSession != null)) {
            targetName = dtcpSession.getTargetName();
        }
		
		return targetName;
	}

	@Override
	protected boolean handleStreamsCompleted() {
		return true;
	}

	@Override
	public void overwrite() {
		Log.i(TAG, "overwrite: Not Supported");
	}

	@Override
	public void pause() {
		Log.i(TAG, "pause: Not Supported");
	}

	@Override
	protected void performSyncDownload()
	{
		Log.i(TAG, "performSyncDownload");
		boolean success;

		synchronized(downloadManager) {
			// Because the state becomes DOWNLOADING inside this same locked block, a second call
			// arriving during a running download returns here.
			if(downloadState == DOWNLOADING) return;
			if (downloadState == COMPLETED) {
				// A finished earlier copy is deleted before the transfer is repeated.
				deleteCompletedFile();
			}
		   Log.v(TAG, "performSyncDownload, start DTCP MOVE download: " + key);
			// Set state BEFORE starting download:
			downloadState = DOWNLOADING;
			// Check session:
			if(dtcpSession == null) {
				Log.e(TAG, "performSyncDownload: dtcpSession=NULL");
				handleDownloadError("DTCP Move session is null");
				// Clearing thread on each early exit marks the item as no longer running.
				thread = null;
				return;
			} else if (!dtcpSession.init()) {
			   Log.e(TAG, "performSyncDownload, could not init DTCP Move session, name=" + name);
			   handleDownloadError("could not init DTCP Move session");
			   thread = null;
			   return;
		   }
		   // Get content size before start and pre-check space available: 
            startTime = System.currentTimeMillis();
            lastUpdate = startTime;
            rangeOffset = 0;
            bytesRead = 0;
            // The session is refreshed first so the size, type and destination read below are
            // current.
            dtcpSession.update();
            contentSize = dtcpSession.getDownloadSize();
            contentType = dtcpSession.getContentType();
            fileNameDest = new File(dtcpSession.getTargetDest());

            // The free-space check is skipped when the size is zero or unknown.
            if(contentSize > 0) {
            	if(!downloadManager.checkSizeAndFreeSpace(this, 0)) {
		            Log.e(TAG, "performSyncDownload, not enough disk space for download");
                    // Failure handling continues only when handleError returns true for code -11.
                    if (handleError(-11, null)) {
                        handleDownloadFailure();
                    }
		            thread = null;
		            return;
            	}
            }
            downloadManager.fireEvent(this, 1, null);
            // Start update thread:
            updateThread = new DownloadUpdateThread();
            // The poller starts while this lock is held, so its first locked update waits until
            // this block exits.
            updateThread.start();
		}
		
		// Start download:
		success = dtcpSession.start();
		
		// Cut loose update thread:
		updateThread = null;
		// Errors are reported only when thread still refers to the running thread, so a download
		// stopped elsewhere in the meantime is not reported again.
		synchronized(downloadManager) {
			if(!success) {
				if(thread == Thread.currentThread()) {
					Log.e(TAG, "performSyncDownload, DTCP MOVE start failed, name=" + name);
					handleDownloadError("could not create connection");
					thread = null;
				}
				if(notification != null) {
					downloadManager.endNotification(notification, true);
				}
				return;
			}
			else if (!checkDownloadSize()) {
				if(thread == Thread.currentThread()) {
					Log.e(TAG, "performSyncDownload, DTCP MOVE start failed: Downloaded size mismatch, name=" + name);
					handleDownloadError("DTCP download size mismatch");
					thread = null;
				}
				if(notification != null) {
					downloadManager.endNotification(notification, true);
				}
				return;
			} else {
				// The bookmark result is not stored here.
				dtcpSession.getFinalBookmark();
			}
		}
		
		synchronized(downloadManager) {
			// Progress is forced to the full size because checkDownloadSize accepts files above
			// 90% of it.
			bytesRead = contentSize;
		}

		handleDownloadCompleted();	
	}

	@Override
	protected boolean save(SharedPreferences.Editor editor, String keyPrefix) {
		
		// Each key matches a read in the SharedPreferences constructor. A null destination is not
		// written, so it reloads as null.
		editor.putString(keyPrefix + "name", name);
		editor.putString(keyPrefix + "category", category);
		editor.putString(keyPrefix + "key", key);
		editor.putInt(keyPrefix + "downloadState", downloadState);
		// getTargetName is used so that a name taken only from the session is still saved.
		editor.putString(keyPrefix + "targetName", getTargetName());
		editor.putLong(keyPrefix + "contentSize", contentSize);
		editor.putString(keyPrefix + "contentType", contentType);
		saveFile(editor, keyPrefix + "fileNameDest", getTargetFile());
		editor.putLong(keyPrefix + "bytesRead", bytesRead);
		editor.putInt(keyPrefix + "errorCode", errorCode);
		editor.putString(keyPrefix + "errorMsg", errorMsg);
		
		return true;
	}

	@Override
	public void stop() {
		Log.i(TAG, "remove");
		// Stopping removes the item, because pausing is not supported.
		remove();
	}

	@Override
	protected void stopDownload(boolean removeFromQueue, boolean closeFile) {
		Log.i(TAG, "stopDownload");
		synchronized(downloadManager) {
			 // Only a running download is cancelled. In any other state, neither the session nor
			 // the base stopDownload is touched.
			 if(downloadState == DOWNLOADING) {
				 dtcpSession.cancel();
				 super.stopDownload(removeFromQueue, closeFile);
			 }
		}
	}
	
	// Member classes
	
    class DownloadUpdateThread extends Thread {

        @Override
        public void run() {
            // Loops until the session's update fails, the thread is interrupted, or updateThread
            // stops pointing at this thread.
            notification = downloadManager.startNotification(DtcpMoveDownloadItem.this, false);
            long intervalMs = 1000;
            while(updateThread == Thread.currentThread()) {
                try {
                    // Sleep:
                    Thread.sleep(intervalMs);
                    long currentTime = System.currentTimeMillis();
                    boolean success = dtcpSession.update();
                    if(!success) {
                        break;
                    }
                    // Update position:
                    synchronized(downloadManager) {
                        // Position and size come straight from the session, so the totals can
                        // change between ticks.
                        bytesRead = dtcpSession.getDownloadPosition();
                        contentSize = dtcpSession.getDownloadSize();
                        lastUpdate = currentTime;
                        if(notification != null) {
                            notification.update();
                        }
                        // One progress event is fired per successful tick, about every 1000 ms.
                        downloadManager.fireEvent(DtcpMoveDownloadItem.this, 2, null);
                    }
                }
                catch(InterruptedException ex) {
                    break;
                }
            }
        }

    }
	
}
