package com.pv.twonky.downloadmanager;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.util.DynamicProxy;

/**
 * DMHelper provides an stub interface for Download Manager implementation.
 */
@DynamicProxy.ReportingInterface
public interface DMHelper {

	/**
	 * DOWNLOAD_QUEUED_SUCCESS means the item was queued and its key handed back. It does not mean
	 * the download finished.
	 */
	public static enum DownloadStatus {
		DOWNLOAD_QUEUED_SUCCESS,
		DOWNLOAD_QUEUED_FAILURE,
		DOWNLOAD_NOT_ALLOWED,
		DOWNLOAD_NOT_SUPPORTED,
	}

	/**
	 * Download the given url, passing status updates and completion
	 * information to the progress listener.
	 * @param url
	 * @param filename
	 * @param progressListener
	 * @return
	 */
	public DownloadStatus downloadURL(String url, String filename,
			DMItemProgressListener progressListener,
			StringBuffer key);
	
	/**
	 * On success the new item's unique key is appended to dmKey. cancelDownload takes that key.
	 */
	public DownloadStatus downloadMediaItem(Bookmark mediaBookmark, String fileName,
			DMItemProgressListener progressListener,
			StringBuffer dmKey);

	/**
	 * Unknown or null keys are ignored.
	 */
	public void cancelDownload(String key );
}
