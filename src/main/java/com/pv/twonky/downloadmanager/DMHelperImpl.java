/*
 * Implements DMHelper on top of a DownloadManager obtained by starting DMService. getInstance
 * creates one shared instance and runs init. init clears leftover pending items, starts the
 * manager, registers a DownloadListenerImpl and caches the four queues. downloadURL and
 * downloadMediaItem queue an item, store the caller's progress listener in a static map keyed by
 * that item, and append the item's unique key to the caller's buffer. DownloadListenerImpl later
 * routes each manager event to the listener stored for its item, and cancelDownload finds an item
 * by that key across all four queues.
 */
package com.pv.twonky.downloadmanager;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.pv.download.AnyDownloadItem;
import com.pv.download.DownloadListener;
import com.pv.download.DownloadManager;
import com.pv.download.DownloadQueue;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.impl.PlatformUtils;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DMHelperImpl implements DMHelper {
	
	/**
	 * Matched as a substring of the lowercased resource MIME type, so parameters after the type
	 * still match.
	 */
	private static final String DTCP_MIME_TYPE = "application/x-dtcp1";
	/**
	 * Built from DMHelper's simple name, not DMHelperImpl's, so log lines carry the interface
	 * name.
	 */
	static final String TAG = DMHelper.class.getSimpleName();
	/**
	 * These are static, so every instance shares them. A progress listener leaves the map when
	 * its item reaches the ready, error or removed event. A stopped item goes back to the pending
	 * queue and keeps its listener.
	 */
	static final List mQueueListeners = new ArrayList();
	/**
	 * Keys are the item objects returned when queueing, and events look them up with the item the
	 * manager passes, so matching relies on that item's equals and hashCode.
	 */
	static final Map mProgressListeners = new HashMap();
	
	private Application mApp;
	/**
	 * Set once and never reset, so later getInstance calls return it whatever mIsInitialized
	 * became.
	 */
	private static DMHelper sInstance;
	private DownloadManager mDownloadManager;
	/**
	 * Cached by init from queue ids 0 to 3; getStatus compares an item's queue against these by
	 * reference.
	 */
	DownloadQueue mDownloadQueue;
	DownloadQueue mPendingQueue;
	DownloadQueue mFailedQueue;
	DownloadQueue mCompletedQueue;
	
	/**
	 * Stays false until init obtains a manager. While it is false, the queueing and lookup helpers
	 * return null or do nothing.
	 */
	private boolean mIsInitialized;
	/**
	 * Only meaningful after init got a manager; it records whether the DTCP wrapper class could be
	 * loaded.
	 */
	private boolean mDTCPSupported;
	
	private void init(Object hostContext) {
		mApp = (Application)PlatformUtils.instance().hostContext(hostContext);
		mIsInitialized = false;
		// A manager that is still open only marks the helper ready and skips all setup below.
		if ( (mDownloadManager != null) && !mDownloadManager.isClosed() )
			// already initialized
			mIsInitialized = true;
		else {
			mDownloadManager = null;
			Intent intent = new Intent( mApp, DMService.class);
			// startService returns null when the service can't be found, which leaves the helper
			// uninitialized.
			if ( mApp.startService( intent ) == null )
				mIsInitialized = false;
			else {
				mDownloadManager = DMService.getDownloadManagerInstance( mApp, null, null );
				if ( mDownloadManager == null )
					mIsInitialized = false;
				else {
					// queue ids: 0 = downloading, 1 = pending, 2 = failed, 3 = completed
					DownloadQueue queue = mDownloadManager.getQueue( 1 );
					// Walks backwards so deleting an item doesn't shift the indexes still to be
					// visited; pending items are dropped before the manager starts.
					for ( int i = queue.count() - 1; i >= 0; i-- )
						queue.getItemAt( i ).delete();
					mDownloadManager.start();
					mDownloadManager.addDownloadListener(new DownloadListenerImpl());
					mDownloadManager.showNotifications( false );
					mDownloadQueue = mDownloadManager.getQueue( 0 );
					mPendingQueue = mDownloadManager.getQueue( 1 );
					mFailedQueue = mDownloadManager.getQueue( 2 );
					mCompletedQueue = mDownloadManager.getQueue( 3 );
					mIsInitialized = true;
					
					// Check DTCP wrapper, Move/Copy supported only if found
					try {
						// Only the class's presence is tested; a missing class throws
						// ClassNotFoundException, which the catch handles.
						Class.forName("com.pv.twonky.dtcpu.DTCPUWrapper");
						mDTCPSupported = true;
						Log.d( TAG, "DTCP Move/Copy Supported" );
					} catch ( Exception e ) {
						mDTCPSupported = false;
						Log.d( TAG, "DTCP Move/Copy NOT Supported!!" );
					}
				}
			}
		}
	}
	
	/**
	 * Contructs singleton instance
	 * @param hostContext
	 * @return
	 */
	public static DMHelper getInstance( Object hostContext ) {
		// init runs only on the first call, so the hostContext passed to later calls is ignored.
		if ( sInstance == null ) {
			sInstance = new DMHelperImpl();
			((DMHelperImpl)sInstance).init( hostContext );
		}
		return sInstance;
	}
	
	////////////////////////////////////////////////////////////////////////
	//////////  I M P L I M E N T  /////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////
	
	private static String toFileName( String name ) {
		// Null passes through. Separators become underscores, so "a/b\c" gives "a_b_c", and a bare
		// "." or ".." becomes "_" or "__".
		if ( name == null )
			return null;
		String result = name.replace( '/', '_' ).replace( '\\', '_' );
		if ( result.equals( "." ) || result.equals( ".." ) )
			result = result.replace( '.', '_' );
		return result;
	}
	
	/**
	 * Queues a DTCP move by the bookmark's string form instead of a URL; null when not
	 * initialized.
	 */
	protected AnyDownloadItem downloadDtcpItem( String bookmarkString, String targetName) 
	{
		return mIsInitialized ? mDownloadManager.addDtcpMoveDownload( bookmarkString, targetName , null ) : null;
	}

	protected AnyDownloadItem downloadItem( String url, String targetName ) 
	{
		// Stays null when not initialized or when the URL fails to parse; the exception is only
		// printed, so callers see just the null.
		AnyDownloadItem item = null;
		if ( mIsInitialized )
			try {
				item = mDownloadManager.addDownloadURL( url, targetName, null );
			} catch ( URISyntaxException use ) {
				use.printStackTrace();
			}
		return item;
	}
	
	static interface DownloadQueuesListener {
		public void onDownloadCountChange();
	}
	
	private boolean addQueuesListener( DownloadQueuesListener dmListener) {
		// Rejects null and duplicates and returns whether the shared list changed.
		if ( (dmListener != null) && !mQueueListeners.contains( dmListener ) )
			return mQueueListeners.add( dmListener );
		return false;
	}
	
	private boolean removeQueuesListener( DownloadQueuesListener dmListener) {
		if ( (dmListener != null) && mQueueListeners.contains( dmListener ) )
			return mQueueListeners.remove( dmListener );
		return false;
	}
	
	private void clearQueuesListeners() {
		mQueueListeners.clear();
	}
	
	private DMItemProgressListener setItemProgressListener( AnyDownloadItem item, DMItemProgressListener dmListener ) {
		// Replaces any listener already stored for the item and returns the previous one, or null.
		return (DMItemProgressListener) mProgressListeners.put( item, dmListener );
	}
	
	private DMItemProgressListener getListener( AnyDownloadItem item ) {
		return (DMItemProgressListener) mProgressListeners.get( item );
	}
	
	private AnyDownloadItem getItemByUniqueKey( String key ) {
		AnyDownloadItem tmpItem = null;
		// Searches downloading, pending, completed and failed, in that order, and returns the
		// first match; a null key or an uninitialized helper gives null.
		if ( (key != null) && mIsInitialized ) {
			tmpItem = getItemByKeyFromQueue( key, mDownloadQueue );
			if ( tmpItem == null ) {
				tmpItem = getItemByKeyFromQueue( key, mPendingQueue );
				if ( tmpItem == null ) {
					tmpItem = getItemByKeyFromQueue( key, mCompletedQueue );
					if ( tmpItem == null )
						tmpItem = getItemByKeyFromQueue( key, mFailedQueue );
				}
			}
		}
		return tmpItem;
	}
	
	private AnyDownloadItem getItemByKeyFromQueue( String key, DownloadQueue queue ) {
		AnyDownloadItem item;
		Iterator iterator = queue.iterator();
		while ( iterator.hasNext() ) {
			item = (AnyDownloadItem) iterator.next();
			if (item.getUniqueKey().equals( key ))
				return item;
		}
		return null;
	}
	
	/**
	 * Treats the queues as one list in the order downloading, pending, failed, completed. With
	 * counts 2, 3, 1, 4, pos 6 becomes 4 after downloading, 1 after pending, 0 after failed,
	 * giving completed item 0.
	 */
	private AnyDownloadItem getItemByPosition( int pos ) {
		AnyDownloadItem tmpItem;
		int queueCount = mDownloadQueue.count();
		if ( pos < queueCount )
			tmpItem = mDownloadQueue.getItemAt( pos );
		else {
			pos -= queueCount;
			queueCount = mPendingQueue.count();
			if ( pos < queueCount )
				tmpItem = mPendingQueue.getItemAt( pos );
			else {
				pos -= queueCount;
				queueCount = mFailedQueue.count();
				if ( pos < queueCount )
					tmpItem = mFailedQueue.getItemAt( pos );
				else
					tmpItem = mCompletedQueue.getItemAt( pos - queueCount );
			}
		}
		return tmpItem;
	}
	
	private AnyDownloadItem getItemByURL( String url ) {
		AnyDownloadItem item = null;
		// Returns the first match only; a malformed URL gives null instead of an exception.
		if ( (url != null) && mIsInitialized ) {
			ArrayList items = new ArrayList();
			try{
				mDownloadManager.findItemsWithURL( new URI( url ), items );
			} catch ( URISyntaxException use ) {
				return item;
			}
			if ( items.size() > 0 )
				item = (AnyDownloadItem) items.get( 0 );
		}
		return item;
	}
	
	private AnyDownloadItem getItemByBookmark( String bookmarkString ) {
		AnyDownloadItem item = null;
		if ( mIsInitialized ) {
			ArrayList items = new ArrayList();
			mDownloadManager.findItemsWithBookmark( bookmarkString, items );
			if ( items.size() > 0 )
				item = (AnyDownloadItem) items.get( 0 );
		}
		return item;
	}
	
	private void syncItems() {
		if ( mIsInitialized )
			mDownloadManager.syncItemsForQueue( 3 );
	}
	
	private int getItemCount( ItemStatus dmStatus ) {
		int count = 0;
		switch ( dmStatus ) {
			case DOWNLOADING :	count = mDownloadQueue.count(); break;
			case PENDING :		count = mPendingQueue.count(); break;
			case COMPLETED :	count = mCompletedQueue.count(); break;
			case FAILED :		count = mFailedQueue.count(); break;
		}
		return count;
	}
	
	private int getItemCount() {
		return mDownloadQueue.count() +
		mPendingQueue.count() +
		mCompletedQueue.count() +
		mFailedQueue.count();
	}
	
	/**
	 * Inner class, so it reads the outer instance's cached queues and the shared static maps.
	 */
	class DownloadListenerImpl implements DownloadListener {

		/**
		 * Events 5, 6 and 7 remove the listener, so each item gets at most one of onCompleted,
		 * onError or onCancel. Events 1 to 4 keep it, 8 only logs, and any other id is ignored.
		 */
		public void downloadManagerEvent(DownloadManager mngr, AnyDownloadItem item, int event, Object arg) {
			Log.e(TAG+":DownloadListener", "downloadManagerEvent, event: "+event+", name: "+item.getName()+", targetName: "+
					item.getTargetName()+", contentSize: "+item.getContentSize()+", progress: "+item.getProgress());
			DMItemProgressListener dmListener;
			// event ids: 1 = started, 2 = progress changed, 3 = paused, 4 = stopped,
			// 5 = ready, 6 = error, 7 = removed, 8 = pending
			if (event == 5) {
				Log.d( TAG, "Item ready");
				// The ready, error and removed events remove the listener.
				dmListener = (DMItemProgressListener) mProgressListeners.remove( item );
				if ( dmListener != null )
					dmListener.onCompleted( item.getUniqueKey(), item.getTargetName() );
			} else if (event == 2) {
				Log.d( TAG, "Item progress changed");
				dmListener = (DMItemProgressListener) mProgressListeners.get(item);
				if ( dmListener != null )
					dmListener.onProgressChange( item.getUniqueKey(), item.getProgress() );
			} else if (event == 1) {
				Log.d( TAG, "Item progress start");
				dmListener = (DMItemProgressListener) mProgressListeners.get(item);
				if ( dmListener != null )
					dmListener.onStart( item.getUniqueKey() );
			}
			else if (event == 8) {
				Log.d( TAG, "Item progress pending");
			}
			else if (event == 6) {
				Log.d( TAG, "Item progress error");
				dmListener = (DMItemProgressListener) mProgressListeners.remove(item);
				if ( dmListener != null )
					dmListener.onError( item.getUniqueKey(), -1 );
			}
			else if (event == 3) {
				Log.d( TAG, "Item progress paused");
				dmListener = (DMItemProgressListener) mProgressListeners.get(item);
				if ( dmListener != null )
					dmListener.onPause( item.getUniqueKey() );
			}
			else if (event == 4) {
				Log.d( TAG, "Item progress stopped");
				dmListener = (DMItemProgressListener) mProgressListeners.get(item);
				if ( dmListener != null )
					dmListener.onStop(item.getUniqueKey() );
			}
			else if (event == 7) {
				Log.d( TAG, "Item download is cancelled/removed");
				dmListener = (DMItemProgressListener) mProgressListeners.remove(item);
				if ( dmListener != null )
					dmListener.onCancel(item.getUniqueKey() );
			}
		}

		public void downloadManagerQueuesUpdated(DownloadManager mngr) {
			// Logs the counts as pending, downloading, completed, failed, which is not queue-id
			// order.
			Log.e(TAG+":DownloadListener", "downloadManagerQueuesUpdated, queueInfo: ["+
					mPendingQueue.count()+","+
					mDownloadQueue.count()+","+
					mCompletedQueue.count()+","+
					mFailedQueue.count()+"]");
			Log.d( TAG, "Queues updated");
			DownloadQueuesListener listener;
			// Iterates the static list, so listeners added through any instance are notified.
			Iterator itr = mQueueListeners.iterator();
			while ( itr.hasNext() ) {
				listener = (DownloadQueuesListener) itr.next();
				listener.onDownloadCountChange();
			}
		}

		public int downloadManagerConfirmOverwrite(DownloadManager mngr, AnyDownloadItem item, File file) {
			Log.e(TAG+":DownloadListener","downloadManagerConfirmOverwrite");
			// always allow overwriting
			return 1;
		}
	}

	public static enum ItemStatus {
		DOWNLOADING,
		PENDING,
		FAILED,
		COMPLETED,
		UNKNOWN
	}

	public ItemStatus getStatus(AnyDownloadItem item) {
		DownloadQueue queue = item.getQueue();
		// Compares by reference, so a queue other than the four cached ones yields UNKNOWN.
		return queue == mDownloadQueue ? ItemStatus.DOWNLOADING :
			queue == mPendingQueue ? ItemStatus.PENDING :
			queue == mFailedQueue ? ItemStatus.FAILED :
			queue == mCompletedQueue ? ItemStatus.COMPLETED :
			ItemStatus.UNKNOWN;
	}

	public static enum SearchType {
		UNIQUE_KEY,
		URL
	}
	////////////////////////////////////////////////////////////////////////
	//////////  I N T E R F A C E  /////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////

	public DownloadStatus downloadURL(String url, String fileName, DMItemProgressListener progressListener,
			StringBuffer key) {
		Log.d(TAG, "DownloadURL : url: " + url + " filename: " + fileName );
		// A null URL fails before the manager is touched.
		if ( url == null )
			return DownloadStatus.DOWNLOAD_QUEUED_FAILURE;
		else {
			AnyDownloadItem tmpTag = downloadItem(url, fileName );
			Log.d(TAG, "Tag to dl: " + tmpTag);
			if ( tmpTag == null )
				return DownloadStatus.DOWNLOAD_QUEUED_FAILURE;
			// The listener is optional; without one, the item still downloads but nobody is
			// notified.
			if ( progressListener != null )
				setItemProgressListener( tmpTag, progressListener );
			// key must be non-null on success. Text already in the buffer stays in front of the
			// appended key.
			key.append( tmpTag.getUniqueKey() );

			return DownloadStatus.DOWNLOAD_QUEUED_SUCCESS;
		}
	}

	public void cancelDownload(String uniqueKey) {
		if ( mIsInitialized ) {
			// Null or unknown keys are ignored without any signal to the caller.
			AnyDownloadItem tmpItem = getItemByUniqueKey( uniqueKey );
			if ( tmpItem != null )
				mDownloadManager.cancelDownload( tmpItem );
		}
	}

	public DownloadStatus downloadMediaItem(Bookmark bookmark, String fileName,
			DMItemProgressListener progressListener, StringBuffer key) {
		AnyDownloadItem tmpTag = null;
		Log.d(TAG, "DownloadMediaItem : bookmark: " + bookmark + " filename: " + fileName );
		if ( bookmark == null )
			return DownloadStatus.DOWNLOAD_QUEUED_FAILURE;
		else {
			// A fresh ServerContext is moved to the bookmark; title, extension, URI and MIME type
			// are then read from its metadata at index 0.
			ServerContext serverContext = MediaControl.createServerContext();
			if ( serverContext == null )
				return DownloadStatus.DOWNLOAD_QUEUED_FAILURE;
			else if ( !serverContext.goBookmark( bookmark ))
				return DownloadStatus.DOWNLOAD_QUEUED_FAILURE;
			else {
				String url = null;
				// Only when no name is given: title "My/Song" with extension "mp3" becomes
				// "My_Song.mp3".
				if ( fileName == null ) {
					fileName = serverContext.extractMetadata(MediaObjectMetadata.TITLE, 0);
					String extension = serverContext.extractMetadata(MediaItemMetadata.EXTENSION, 0);
					if ( extension != null )
						fileName = fileName + "." + extension;
					fileName = toFileName( fileName );
				}
				
				// Read for every item but used only on the non-DTCP path, since DTCP queueing
				// takes the bookmark string.
				url = serverContext.extractMetadata(MediaResource.RESOURCE_URI, 0);
				
				String mimeType = serverContext.extractMetadata(MediaResource.RESOURCE_MIME_TYPE, 0);
				// Without the DTCP wrapper, protected content returns DOWNLOAD_NOT_SUPPORTED
				// before anything is queued.
				if ( (mimeType != null) && (mimeType.toLowerCase().contains(DTCP_MIME_TYPE)) ) {
					// protected DTCP1 content: So use DTCP1 file export for moving downloaded content.
					if ( !mDTCPSupported ) {
						Log.d( TAG, "DTCP Move/Copy NOT Supported!!" );
						return DownloadStatus.DOWNLOAD_NOT_SUPPORTED;
					} else
						tmpTag = downloadDtcpItem( bookmark.toString(), fileName );
				} else
					tmpTag = downloadItem( url, fileName );

				Log.d(TAG, "Tag to dl: " + tmpTag);
				// Null here covers an uninitialized helper, a rejected URL or failed DTCP
				// queueing.
				if ( tmpTag == null )
					return DownloadStatus.DOWNLOAD_QUEUED_FAILURE;
				if ( progressListener != null )
					setItemProgressListener( tmpTag, progressListener );
				key.append( tmpTag.getUniqueKey() );

				return DownloadStatus.DOWNLOAD_QUEUED_SUCCESS;
			}
		}
	}
}
