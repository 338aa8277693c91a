package com.pv.download;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a single download item that can be queued via the DownloadManager. Each
 * item must implement methods to get or create a stream (used for playing or reading
 * the item) and also defines the location of the downloaded file.
 */
public abstract class AnyDownloadItem implements Runnable
{
    /**
     * Download states
     */
    public static final int PENDING = 0;
    public static final int DOWNLOADING = 1;
    public static final int PAUSED = 2;
    public static final int COMPLETED = 4;

    public static final int ACQUIRING_LICENSE = 3;
    public static final int FAILURE = 5;
    public static final int REMOVED = 6;

    /**
     * Download types
     */
    public static final int DOWNLOAD_HTTP = 1;
    /**
     * Both type values are written to preferences by DownloadQueue and read back to choose the
     * item class. Renumbering them makes saved items load as the wrong type.
     */
    public static final int DOWNLOAD_DTCP_MOVE = 2;

    /**
     * Various keys used when saving or loading download items
     */
    public static final String KEY_DOWNLOAD_TYPE = "downloadType";
    public static final String KEY_KEY = "key";
    public static final String KEY_NAME = "name";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_TARGET_NAME = "targetName";
    public static final String KEY_FILE_NAME_DEST = "fileNameDest";
    public static final String KEY_FILE_NAME_PART = "fileNamePart";
    public static final String KEY_CONTENT_SIZE = "contentSize";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String KEY_BYTES_READ = "bytesRead";
    public static final String KEY_DOWNLOAD_STATE = "downloadState";
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_ERROR_MSG = "errorMsg";
    public static final String KEY_URL = "url";

    /**
     * The number of milliseconds to wait for an update
     */
    protected static final int UPDATE_TIME = 1000;

    /**
     * Minimum number of milliseconds to update stats
     */
    private static final int MIN_STATS_TIME_MS = 1 * 1000;

    /**
     * The download manager that is controlling this item
     */
    public DownloadManager downloadManager;
    public AnyDownloadNotification notification;

    /**
     * Unique key used by DownloadManager. For previously downloaded files it is the
     * absolute path of the file.
     */
    protected String key;

    /**
     * The source name of the download item. It is intended to be used
     * by UI elements.
     */
    protected String name;

    /**
     * The content type of the download
     */
    protected String contentType;

    /**
     * The download size, or -1 if unknown
     */
    public long contentSize;

    /**
     * The position in the file to start the next download
     */
    protected long rangeOffset;

    /**
     * The amount of data in bytes that has already written to the cache file
     */
    public long bytesRead;

    /**
     * The current download state of the item
     */
    protected int downloadState;

    /**
     * The last event error code
     */
    protected int errorCode;

    /**
     * The last event error message
     */
    protected String errorMsg;

    /**
     * The current download queue
     */
    private DownloadQueue queue;

    /**
     * The streams currently connected to this download
     */
    protected List<ProgressiveStream> streams;

    /**
     * The time the download started or was last resumed. It is used to predict
     * download speed along with the offset (offset - rangeOffset). startTime is reset to zero
     * for a stopped or idle download.
     */
    protected long startTime;

    /**
     * The thread where download is currently running or null if the download has
     * been stopped
     */
    protected Thread thread;

    /**
     * The last update
     */
    public long lastUpdate;

    /**
     * Constructor used for new instance of download
     * @param manager
     * @param name - name of download
     */
    public AnyDownloadItem(DownloadManager manager, String name) {
        downloadManager = manager;
        this.name = name;
        downloadState = PENDING;
    }

    /**
     * Restoring constructor: only the manager and queue are set here. Neither pref nor prefix is
     * read by this constructor.
     */
    protected AnyDownloadItem(DownloadManager manager, DownloadQueue queue, SharedPreferences pref, String prefix) {
        downloadManager = manager;
        this.queue = queue;
    }

    /**
     * Constructor used for previously downloaded files
     * @param manager
     * @param file
     */
    public AnyDownloadItem(DownloadManager manager, DownloadQueue queue, File file) {
        downloadManager = manager;
        this.queue = queue;
        // With a null file the item stays PENDING with a null key and a size of 0.
        if (file != null) {
            downloadState = COMPLETED;
            startTime = 0;
            contentSize = file.length();
            contentType = null;
            key = file.getAbsolutePath();
        }
    }

    /**
     * Start download via the download manager. Deletes the current cache first
     * unless the download is resumed.
     * @param resume - true to keep the cached data
     */
    public void start(boolean resume)
    {
        // Every state change in this class is made while holding the DownloadManager lock, which
        // DownloadQueue also uses, so item state and queue contents change together.
        synchronized (downloadManager) {
            // Only an active download is rejected; paused, pending, failed and completed items may
            // all be started again.
            if (downloadState == DOWNLOADING) {
                Log.w(TAG, "already downloading item");
                return;
            }

            /* Create new cache file or resume */
            if (!resume) {
                // Clears the size, type and byte count before handing the item over, so a fresh
                // start begins from zero and an unknown size (-1).
                deleteCachedData();
            }

            downloadManager.downloadItem(this, true);
        }
    }

    /**
     * Stop download and notify event listeners
     */
    public void stop()
    {
        synchronized (downloadManager) {
            downloadManager.stopDownload(this);
        }
    }

    /**
     * Pause download and notify event listeners
     */
    public void pause()
    {
        synchronized (downloadManager) {
            // This has an effect only when the item is DOWNLOADING or PAUSED; other states are
            // left unchanged and no event fires.
            stopDownload(true, true);
        }
    }

    /**
     * Remove the download item entirely
     */
    public final void delete()
    {
        synchronized (downloadManager) {
            removeItem(true);
            downloadManager.removeItem(this);
        }
    }

    /**
     * Remove an item without deleting the completed file
     */
    public final void remove()
    {
        synchronized (downloadManager) {
            removeItem(false);
            downloadManager.removeItem(this);
        }
    }

    protected void removeItem(boolean deleteFiles)
    {
        // The old state is kept because the file deletion below depends on it, and downloadState
        // is overwritten first.
        int state = downloadState;
        // A second call on an item that is already REMOVED does nothing.
        if (state != REMOVED) {
            if (state == DOWNLOADING) {
                // Stops silently; no pause or stop event is fired for an item being removed.
                stopDownload(false, false);
            }
            downloadState = REMOVED;
            deleteCachedData();
            // Only a finished download has a completed file to delete; a partial one is covered by
            // deleteCachedData.
            if (state == COMPLETED && deleteFiles) {
                deleteCompletedFile();
            }
        }
    }

    /**
     * Start the download thread
     */
    protected void startDownload()
    {
        // The thread is stored before it starts, because run() and handleDownloadCompleted compare
        // it with Thread.currentThread().
        Thread aThread = new Thread(this);
        // Any notification left over from an earlier run is cancelled before the new run begins.
        if (notification != null) {
            notification.cancel();
            notification = null;
        }
        thread = aThread;
        aThread.start();
    }

    /**
     * Stop download with notification events
     */
    protected void stopDownload(boolean pause, boolean notifyEvent)
    {
        synchronized (downloadManager) {
            if ((downloadState == DOWNLOADING) || (downloadState == PAUSED)) {
                Log.v(TAG, "stopDownload: " + key);
                // This is read before startTime is reset below, so the stop event can report
                // whether data had started to flow.
                boolean wasStarted = (startTime != 0);

                /* Set status */
                downloadState = pause ? PAUSED : PENDING;

                /* Delete partial download */
                if (!pause) {
                    resetStreams();
                }

                /* Finalize download */
                finalizeDownload();
                // A zero startTime makes getDownloadRate and getEndTime return -1 until the next
                // start.
                startTime = 0;

                /* Notifications */
                if (notifyEvent) {
                    if (pause) {
                        downloadManager.fireEvent(this, 3, null);
                    }
                    else {
                        downloadManager.fireEvent(this, 4, wasStarted);
                    }
                }
            }
        }
    }

    /**
     * Closes every connected stream and empties the list; a null list is left as it is.
     */
    private void resetStreams()
    {
        if (streams != null) {
            for (Iterator iter = streams.iterator(); iter.hasNext(); ) {
                ProgressiveStream stream = (ProgressiveStream) iter.next();
                stream.close();
            }
            streams.clear();
        }
    }

    /**
     * Called by the stream do to a close notification by the client
     * @param stream
     */
    protected void streamClosed(ProgressiveStream stream)
    {
        synchronized (downloadManager) {
            // This may run while the manager lock is held by resetStreams on the same thread; Java
            // locks are reentrant, so that call does not deadlock.
            if (streams != null) streams.remove(stream);
        }
    }

    /**
     * Save the download item to a persistent storage
     * @param editor
     * @param prefix
     */
    protected abstract boolean save(SharedPreferences.Editor editor, String prefix);

    /**
     * Get the item's progressive stream. Subclasses can override this method to
     * provide specialized or custom streams.
     * @return new stream
     * @throws IOException - if there is I/O error when creating the stream.
     */
    public abstract ProgressiveStream getStream()
            throws IOException;

    /**
     * @return the download type being used for this item, such as http or DTCP move
     */
    public abstract int getDownloadType();

    /**
     * Performs the download synchronously. Called from the run method.
     */
    protected abstract void performSyncDownload();

    /**
     * Called when the download is completed and the read size matches the content size.
     * @return false if the download could not be completed
     */
    protected abstract boolean handleStreamsCompleted();

    /**
     * Called by DownloadManager just before a download item is deleted or removed
     */
    protected void deleteCachedData()
    {
        // -1 marks the size as unknown, which getProgress reports as -1.
        contentSize = -1;
        contentType = null;
        bytesRead = 0;

        resetStreams();
    }

    /**
     * Called by DownloadManager just before a download item is deleted or removed
     */
    protected void deleteCompletedFile()
    {
        resetStreams();
    }

    /**
     * Finalize a download on perform sync completed, error or interruption
     */
    protected void finalizeDownload()
    {
        thread = null;
    }

    /**
     * Run the download
     */
    public void run()
    {
        // Throwable is caught so that any failure, not only an I/O error, goes through
        // handleDownloadError and leaves a state behind.
        try {
            /* Connect to site and get the download stream */
            performSyncDownload();
        } catch (Throwable ex) {
            Log.e(TAG, "unexpected download exception", ex);
            handleDownloadError(ex);
        }
        synchronized (downloadManager) {
            // The field is cleared only if it still names this thread, so a newer run started
            // after a stop keeps its own reference.
            if (thread == Thread.currentThread()) thread = null;
        }
    }

    /**
     * Called when a download error occurs. Set the error state and fire
     * an error event.
     * @param errorCode
     */
    protected boolean handleError(int errorCode, String errorMessage)
    {
        /* If an error occurs while we're trying to disconnect, don't do anything */
        if (downloadState == DOWNLOADING) {
            // An error is recorded and reported only once per run; the return value tells callers
            // whether failure handling should follow.
            downloadState = FAILURE;
            this.errorCode = errorCode;
            errorMsg = errorMessage;
            downloadManager.fireEvent(this, errorCode, errorMessage);
            return true;
        }
        return false;
    }


    /**
     * Called when an I/O error occurs. Set the error state and fire
     * an error event.
     * @param errorMessage
     * @param e
     */
    protected boolean handleIOError(String errorMessage, Throwable e)
    {
        // Example: "download error" with an exception becomes "download error: " followed by the
        // exception's toString().
        if (e != null) errorMessage += ": " + e;
        return handleError(-3, errorMessage);
    }

    /**
     * Called the download is completed with an optional status code
     */
    protected void handleDownloadCompleted()
    {
        synchronized (downloadManager) {
            // A thread that finishes after being stopped or replaced takes the interrupted branch,
            // so it cannot complete an item it no longer owns.
            if ((downloadState == DOWNLOADING) && (thread == Thread.currentThread())) {
                Log.v(TAG, "download finished: " + key);

                /* Stop thread */
                finalizeDownload();

                /* Check size */
                if ((contentSize > 0) && (bytesRead != contentSize)) {
                    String text = "file size mismatch (read=" + bytesRead + " size=" + contentSize + "resume=" + rangeOffset;
                    handleError(-3, text);

                    handleDownloadFailure();
                    if (notification != null) downloadManager.endNotification(notification, true);
                }
                else {
                    /* Use content length as actual byte read */
                    contentSize = bytesRead;

                    /* Check for post-processing */
                    downloadManager.fireEvent(this, 2, null);
                    // The item becomes COMPLETED only if the subclass accepts the finished
                    // streams. Otherwise the state stays DOWNLOADING and the notification ends as
                    // failed.
                    if (handleStreamsCompleted()) {
                        downloadState = COMPLETED;
                        downloadManager.fireEvent(this, 5, null);
                        if (notification != null) downloadManager.endNotification(notification, false);
                    }
                    else {
                        if (notification != null) downloadManager.endNotification(notification, true);
                    }
                }
            }
            else {
                Log.w(TAG, "download interrupted");
                finalizeDownload();
                if (notification != null) downloadManager.endNotification(notification, true);
            }
        }
    }

    /**
     * Called when download errors.
     * @param ex
     */
    protected void handleDownloadError(Throwable ex)
    {
        // The message is logged at error level only for an active download; for a stopped item the
        // exception is expected.
        if (downloadState == DOWNLOADING) {
            Log.e(TAG, "download error", ex);
        }
        else {
            Log.v(TAG, "download interrupted: " + ex);
        }
        finalizeDownload();

        // Failure handling runs only if handleError accepted the error, meaning the item was still
        // DOWNLOADING.
        if (handleIOError("download error", ex)) {
            handleDownloadFailure();
        }
    }

    /**
     * Called when download errors.
     *
     * @param error
     */
    protected void handleDownloadError(String error)
    {
        if (downloadState == DOWNLOADING) {
            Log.e(TAG, "download error: " + error);
        }
        else {
            Log.v(TAG, "download interrupted: " + error);
        }
        finalizeDownload();

        if (handleIOError("download error: " + error, null)) {
            handleDownloadFailure();
        }
    }

    /**
     * Called when the download is completely aborted
     */
    protected void handleDownloadFailure()
    {
        Log.e(TAG, "download failed: " + key);

        finalizeDownload();
        downloadState = FAILURE;
        // An existing notification is reused, so repeated failures do not post a second one.
        if (notification == null) {
            notification = downloadManager.startNotification(this, true);
        }

        downloadManager.fireEvent(this, 6, null);
    }

    /**
     * @return the last error message or null if there aren't any
     */
    public String getErrorMessage()
    {
        // The error fields are kept after a restart but are reported only while the state is
        // FAILURE.
        return (downloadState == FAILURE) ? errorMsg : null;
    }

    /**
     * @return the last error code or 0 if there aren't any
     */
    public int getErrorCode()
    {
        return (downloadState == FAILURE) ? errorCode : 0;
    }

    /**
     * Download progress
     */
    public int getProgress()
    {
        synchronized (downloadManager) {
            if (downloadState == COMPLETED) return 100;
            // The multiplication is done in long before the division. Example: 512 of 2048 bytes
            // gives 51200 / 2048 = 25.
            return (contentSize <= 0) ? -1 : (int)((bytesRead * 100) / contentSize);
        }
    }

    /**
     * Download speed or -1 if not available in bytes per second
     */
    public int getDownloadRate()
    {
        synchronized (downloadManager) {

            /* We need a wall clock and stats yet */
            if ((downloadState != DOWNLOADING) || (startTime == 0) || (bytesRead == 0)) {
                return -1;
            }

            /* Calculate rate */
            long duration = System.currentTimeMillis() - startTime;
            if (duration < MIN_STATS_TIME_MS) {
                return -1;
            }
            // Only bytes fetched since the last start or resume count. Example: bytesRead 3000000,
            // rangeOffset 1000000, duration 2000 ms gives 1000000 bytes per second.
            return (int)((1000 * (bytesRead - rangeOffset)) / duration);
        }
    }

    /**
     * Calculate the remaining download time in milliseconds. We need at least one second worth
     * of data before we can provide an estimate.
     *
     * @return the remaining download time in milliseconds, or -1 if there is no current
     * download in progress.
     */
    public long getEndTime()
    {
        synchronized (downloadManager) {
            /* We need a wall clock and stats yet */
            if ((downloadState != DOWNLOADING) || (startTime == 0) || (contentSize <= 0) || (bytesRead == 0)) {
                return -1;
            }

            /* Calculate time remaining */
            long duration = System.currentTimeMillis() - startTime;
            if (duration < MIN_STATS_TIME_MS) {
                return -1;
            }

            /* Calculate time remaining */
            long size = (bytesRead - rangeOffset);
            long time = (contentSize - rangeOffset);

            long remaining = -1;
            if (size != 0) {
                // The remaining time is elapsed time multiplied by (total / done - 1). Example:
                // 2000000 of 10000000 bytes in 4000 ms gives 4000 * (5 - 1) = 16000 ms.
                remaining = (long)((float)duration * ((float)time / (float)size - 1.0));
            }
            Log.e(TAG, "Time remaining: " + remaining);
            return remaining;
        }
    }


    /**
     * @return a string format for getEndTime()
     */
    public String getEndTimeStr()
    {
        long endTime = getEndTime();
        if (endTime == -1) return null;

        // Calculate the remaining seconds, hours and minutes
        int seconds = Math.round((float)endTime / 1000.0f);
        int second = (int)(seconds % 60);
        int minute = (int)((seconds / 60) % 60);
        int hour = (int)((seconds / 60) / 60);

        // Return the string
        return String.format("%d:%02d:%02d", hour, minute, second);
    }

    /**
     * @return the number of bytes read so far
     */
    public long getBytesDownloaded()
    {
        return bytesRead;
    }

    /**
     * @return the download's unique key
     */
    public final String getUniqueKey()
    {
        return key;
    }

    /**
     * @return the size of the download in bytes, or -1 if the size cannot be determined.
     */
    public final long getContentSize()
    {
        return contentSize;
    }

    /**
     * @return the current download state
     */
    public final int getDownloadState()
    {
        return downloadState;
    }

    /**
     * @return true if the item is completed
     */
    public final boolean isCompleted()
    {
        // An item still in DOWNLOADING counts as complete once every byte is read, even before
        // handleDownloadCompleted runs.
        return (downloadState == COMPLETED) || ((downloadState == DOWNLOADING) && (bytesRead == contentSize));
    }

    /**
     * @return true if the item has been paused.
     */
    public final boolean isPaused()
    {
        return (downloadState == PAUSED);
    }

    /**
     * @return the short name...
     */
    public final String getName()
    {
        return name;
    }

    /**
     * @return the item's category or null if not available
     */
    public abstract String getCategory();

    /**
     * @return the item's target name used when saving files
     */
    public abstract String getTargetName();

    /**
     * @return the item's target name without its extension
     */
    public final String getTargetNameShort()
    {
        String result = getTargetName();
        if (result != null) {
            // Only the last extension is removed. Example: "movie.part.mp4" becomes "movie.part",
            // a name with no dot is returned unchanged, and ".hidden" becomes "".
            int ext = result.lastIndexOf(".");
            if (ext >= 0) {
                result = result.substring(0, ext);
            }
        }
        return result;
    }

    /**
     * @return true if the target download file exists
     */
    public final boolean targetFileExists()
    {
        File file = getTargetFile();
        return (file != null) && file.exists();
    }

    /**
     * @return the item's target filename used to save the file or null if not
     * available yet (or for a custom stream.)
     */
    public abstract File getTargetFile();

    /**
     * @return the item's target bookmark in the file or null
     */
    public abstract String getTargetBookmark();

    /**
     * @return item's source uri
     */
    public abstract URI getContentLocation();

    /**
     * @return number of streams connected
     */
    public int getStreamCount()
    {
        synchronized (downloadManager) {
            return (streams == null) ? 0 : streams.size();
        }
    }

    /**
     * Overwrite this item, ignoring any target name clashes.
     */
    public abstract void overwrite();

    /**
     * @return DownloadQueue where this item belongs
     */
    public final DownloadQueue getQueue()
    {
        return queue;
    }

    /**
     * Set DownloadQueue
     */
    public final void setQueue(DownloadQueue queue)
    {
        this.queue = queue;
    }

    /**
     * Checks whether the given file belongs to this item.
     * @param downloadFile
     * @return true if the file belongs to this item
     */
    protected abstract boolean downloadedFile(File downloadFile);

    private static final String TAG = "DownloadItem";
}
