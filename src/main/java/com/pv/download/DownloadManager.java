package com.pv.download;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.pv.download.dtcpmove.DtcpMoveDownloadItem;
import com.pv.download.dtcpmove.DtcpMoveSession;
import com.pv.download.http.HttpDownloadItem;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps each download item in one of four queues (download, pending, failed, completed), moves
 * items between them on progress events, and persists all queues in shared preferences.
 */
public class DownloadManager {
  private static final long MIN_FREE = 1L * 1024L * 1024L; // minimum free space available in download directory - 1Mb
  public static final int NETWORK_CELLULAR = 0; // network connection states
  public static final int NETWORK_WIFI = 1;
  public static final int NETWORK_NONE = 2;
  public static final int QUEUE_DOWNLOAD = 0; // item in download queue
  public static final int QUEUE_PENDING = 1; // item in pending queue
  public static final int QUEUE_FAILED = 2; // item in failed queue
  public static final int QUEUE_COMPLETED = 3; // item in completed queue
  private static final int DEF_MAX_DOWNLOADS = 2; // default maximum simultaneous downloads
  private static final String CURRENT_VERSION = "1.00.0"; // version of settings data
  private static final String KEY_VERSION = "version"; // version key in settings
  private static final String KEY_DOWNLOAD = "download"; // download queue key in settings
  private static final String KEY_PENDING = "pending"; // pending queue key in settings
  private static final String KEY_FAILED = "failed"; // failed queue key in settings
  private static final String KEY_COMPLETED = "completed"; // completed queue key in settings
  private static final String PREF_NAME = "PVDownloadManager"; // shared prefs name used for settings storage
  private static final String TAG = "DownloadManager"; // log tag
  private boolean closed; // set to true when manager is closed
  private Application app; // application
  private DownloadNotificationListener notificationListener;
  // maps
  private Map categories; // categories map: category name => category (destination dir) info
  // queues
  private DownloadQueue pendingQueue; // download pending queue
  private DownloadQueue downloadQueue; // download queue
  private DownloadQueue failedQueue; // failed queue
  private DownloadQueue completedQueue; // completed queue
  // other internal members
  private List listeners; // download manager listeners
  private NotificationManager notificationManager; // notification manager for showing notifications
  private boolean ignoreProcessQueue; // set to true to ignore processQueue() calls
  private boolean started; // set to true after manager is started
  private int sendQueueEvents; // number of nested calls during which queue updated events are suppressed
  private Intent notificationIntent; // intent used for notifications
  private boolean showNotifications; // true to show notifications
  private List notifications; // current notifications
  // other members controlled via public methods
  private File defaultDir; // default destination directory for downloads
  private long maxSize; // max. download size (total)
  private long maxCellularSize; // max. download size on cellular connection
  private boolean allowCellularDownloads; // true to allow downloading on cellular connection
  private int maxDownloads; // maximum simultaneous downloads

  public DownloadManager(Application app, DownloadNotificationListener listener, ArrayList categories) {
    listeners = new ArrayList();
    this.showNotifications = true;
    this.notifications = new ArrayList();
    this.categories = new HashMap();
    pendingQueue = new DownloadQueue(this, DownloadManager.QUEUE_PENDING);
    downloadQueue = new DownloadQueue(this, DownloadManager.QUEUE_DOWNLOAD);
    failedQueue = new DownloadQueue(this, DownloadManager.QUEUE_FAILED);
    completedQueue = new DownloadQueue(this, DownloadManager.QUEUE_COMPLETED);
    this.app = app;
    notificationListener = listener;
    allowCellularDownloads = true;
    maxDownloads = DEF_MAX_DOWNLOADS;
    defaultDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    // -1 means no limit, since both limits are enforced only when greater than zero.
    maxSize = -1;
    maxCellularSize = -1;
    // Each list element must be a Map.Entry from a category name to a CategoryInfo; any other
    // element type fails the cast. Categories are registered before loadSettings(), because
    // rebuilding from the file system scans their folders.
    if (categories != null)
      for (Iterator it = categories.iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        this.addCategory((String)entry.getKey(), ((CategoryInfo)entry.getValue()).dir, ((CategoryInfo)entry.getValue()).isDtcp);
      }
    // load manager settings (ie. including the queues which were persisted)
    loadSettings();
  }

  /**
   * Queues a new item and, if the manager is started, tries to start it at once. Returns null when
   * the item is rejected or already active.
   */
  private synchronized AnyDownloadItem addDownload(AnyDownloadItem item) {
    Log.v(TAG, "Adding download item: "+item.getContentLocation()+" name="+item.getName()+" category="+item.getCategory());
    // A closed manager and items in state 6 are both rejected, and the caller receives null.
    if (closed || item.getDownloadState() == AnyDownloadItem.REMOVED) {
      Log.v(TAG, closed?"Cannot add item to closed download manager!":"Removed item was added to the download manager!");
      item = null;
    } else if (downloadQueue.hasItem(item)) {
      Log.v(TAG, "-> already downloading this item");
      // Event -1 is ERROR_ALREADY_IN_DOWNLOAD_QUEUE. The existing entry stays and the caller
      // receives null.
      fireEvent(item, -1, null);
      item = null;
    } else if (pendingQueue.hasItem(item)) {
      Log.v(TAG, "-> already in pending queue");
      // Event -2 is ERROR_ALREADY_IN_PENDING_QUEUE.
      fireEvent(item, -2, null);
      item = null;
    } else {
      if (failedQueue.hasItem(item)) {
        Log.v(TAG, "-> was in failed queue, adding to pending again");
        // Only the first matching failed entry is removed before the item is queued again.
        failedQueue.getFirstItem(item).remove();
      }
      // A completed entry is kept, so a re-downloaded item may appear in both the completed and
      // pending queues.
      if (completedQueue.hasItem(item))
        Log.v(TAG, "info: item was downloaded before");
      pendingQueue.addItem(item);
      // The queues are persisted before listeners hear of the change and before processQueue() may
      // start the item right away.
      this.saveSettings();
      fireQueuesUpdated();
      processQueue(true);
    }
    return item;
  }

  private void buildQueuesFromFileSystem() {
    Log.v(TAG, "buildQueuesFromFileSystem");
    String dir;
    DownloadQueue completedQueue = getQueue(QUEUE_COMPLETED);
    if (completedQueue != null) {
      Log.v(TAG, "buildQueuesFromFileSystem, sync defaultDir="+defaultDir.getAbsolutePath());
      // The default folder is always synced as non-DTCP, and each category folder is synced with
      // its own flag.
      completedQueue.syncCompletedItemsInFolder(defaultDir, false);
      Iterator it = categories.entrySet().iterator();
      if (it != null)
        while (it.hasNext()) {
          Map.Entry entry = (Map.Entry)it.next();
          dir = ((CategoryInfo)entry.getValue()).dir;
          Log.v(TAG, "buildQueuesFromFileSystem, sync folder="+dir);
          completedQueue.syncCompletedItemsInFolder(new File(dir), ((CategoryInfo)entry.getValue()).isDtcp);
        }
    }
  }

  private int checkConnectivity() {
    int ret = NETWORK_NONE;
    ConnectivityManager cm = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo active = cm.getActiveNetworkInfo();
    if (active != null)
      if (active.isConnected())
        ret = active.getTypeName().equals("WIFI")?NETWORK_WIFI:NETWORK_CELLULAR;
    return ret; 
  }

  private boolean checkForEmptyQueues() {
    // check if all of the managed queues are empty, return true if so
    return (downloadQueue != null && downloadQueue.count() == 0)
        && (pendingQueue != null && pendingQueue.count() == 0)
        && (failedQueue != null && failedQueue.count() == 0)
        && (completedQueue != null && completedQueue.count() == 0);
  }

  private boolean checkNetworkConnection() {
    boolean ret = false;
    int result = checkConnectivity();
    switch (result) {
    case NETWORK_WIFI:
      ret = true;
      break;
    case NETWORK_CELLULAR:
      if (allowCellularDownloads) {
        ret = true;
      } else {
        // Event -9 (ERROR_NO_WIFI) and event -10 (ERROR_NO_CONNECTION) are fired with a null item,
        // so listeners must accept null here.
        fireEvent(null, -9, null);
      }
      break;
    default:
      fireEvent(null, -10, null);
      break;
    }
    return ret;
  }

  /**
   * create category info structure containing directory and flag for DTCP+Move
   * @return CategoryInfo
   */

  public static CategoryInfo createCategoryInfo(String dir, boolean isDtcp) {
    CategoryInfo ci = new CategoryInfo(dir, isDtcp);
    return ci;
  }

  /**
   * Errors while loading are only logged, so the queues keep whatever was loaded before the
   * failure.
   */
  private void doLoadQueuesFromSettings(SharedPreferences prefs) {
    Log.v(TAG, "doLoadQueuesFromSettings");
    if (prefs != null) {
      try {
        downloadQueue.load(prefs, KEY_DOWNLOAD);
        pendingQueue.load(prefs, KEY_PENDING);
        failedQueue.load(prefs, KEY_FAILED);
        completedQueue.load(prefs, KEY_COMPLETED);
        // move all downloading items to pending queue
        for (int i = downloadQueue.count()-1; i >= 0; --i) {
          AnyDownloadItem item = downloadQueue.dequeue();
          pendingQueue.addItemInFront(item);
        }
      } catch (Exception e) {
        Log.e(TAG, "invalid settings data", e);
      }
      Log.v(TAG, "Queues synced from settings, current stats: [download, pending,failed,completed]=["+downloadQueue.count()+","+pendingQueue.count()+","+failedQueue.count()+","+completedQueue.count()+"]");
    }
  }

  private synchronized AnyDownloadItem findItemWithFile(File file) {
    AnyDownloadItem item;
    item = downloadQueue.findItemWithFile(file);
    if (item == null) {
      item = pendingQueue.findItemWithFile(file);
      if (item == null) {
        item = failedQueue.findItemWithFile(file);
        if (item == null) {
          item = completedQueue.findItemWithFile(file);
          if (item == null)
            item = null;
        }
      }
    }
    return item;
  }

  private synchronized AnyDownloadItem findItemWithKey(String key) {
    AnyDownloadItem item;
    item = downloadQueue.getFirstItem(key);
    if (item == null) {
      item = pendingQueue.getFirstItem(key);
      if (item == null) {
        item = failedQueue.getFirstItem(key);
        if (item == null) {
          item = completedQueue.getFirstItem(key);
          if (item == null)
            item = null;
        }
      }
    }
    return item;
  }

  /**
   * get event name from event id - this is for debugging purposes only
   * @param eventId
   * @return event name or NULL, if event id was not found
   */

  public static String getEventName(int eventId) {
    String name = null;
    switch (eventId) {
    case -1:
      name = "ERROR_ALREADY_IN_DOWNLOAD_QUEUE";
      break;
    case -2:
      name = "ERROR_ALREADY_IN_PENDING_QUEUE";
      break;
    case -5:
      name = "ERROR_COULD_NOT_CREATE_DIRECTORY";
      break;
    case -6:
      name = "ERROR_COULD_NOT_DELETE_FILE";
      break;
    case -7:
      name = "ERROR_FILE_EXISTS";
      break;
    case -3:
      name = "ERROR_IO_ERROR";
      break;
    case -4:
      name = "ERROR_MISSING_FILE_NAME";
      break;
    case -10:
      name = "ERROR_NO_CONNECTION";
      break;
    case -9:
      name = "ERROR_NO_WIFI";
      break;
    case -8:
      name = "ERROR_COULD_NOT_RENAME_FILE";
      break;
    case -11:
      name = "ERROR_NOT_ENOUGH_FREE_SPACE";
      break;
    case 0:
      name = "ERROR_NONE";
      break;
    case 1:
      name = "PROGRESS_START";
      break;
    case 2:
      name = "PROGRESS_UPDATE";
      break;
    case 3:
      name = "PROGRESS_PAUSED";
      break;
    case 4:
      name = "PROGRESS_STOPPED";
      break;
    case 5:
      name = "PROGRESS_COMPLETE";
      break;
    case 6:
      name = "PROGRESS_ERROR";
      break;
    case 7:
      name = "PROGRESS_REMOVED";
      break;
    case 8:
      name = "PROGRESS_PENDING";
      break;
    }
    return name;
  }

  private void loadSettings() {
    Log.v(TAG, "Loading settings");
    SharedPreferences prefs = app.getSharedPreferences(PREF_NAME, 0);
    // check version: only load settings if version matches
    String version = prefs.getString(KEY_VERSION, null);
    // With no version stored, the completed queue is rebuilt by scanning the download folders. On
    // a version mismatch nothing is loaded, and the next saveSettings() overwrites the old data.
    if (version == null) {
      Log.v(TAG, "no settings to restore -  try to build queues from file system");
      this.buildQueuesFromFileSystem();
    } else if (!version.equals(CURRENT_VERSION)) {
      Log.v(TAG, "no settings to restore -  version mismatch");
    } else {
      this.doLoadQueuesFromSettings(prefs);
      // check for empty queues
      boolean emptyQueues = this.checkForEmptyQueues();
      if (emptyQueues) {
        // all queues are empty: try to sync from file system (in case of error)
        Log.v(TAG, "All queues are empty - Try to sync from file system in case of error");
        this.buildQueuesFromFileSystem();
        this.doLoadQueuesFromSettings(prefs);
        Log.v(TAG, "Queues synced from file system, current stats: [download, pending,failed,completed]=["+downloadQueue.count()+","+pendingQueue.count()+","+failedQueue.count()+","+completedQueue.count()+"]");
      }
    }
  }

  private void saveSettings() {
    Log.v(TAG, "saving settings");
    SharedPreferences prefs = app.getSharedPreferences(PREF_NAME, 0);
    SharedPreferences.Editor editor = prefs.edit();
    // The whole preference file is owned by the manager. Clearing it drops stale keys before all
    // four queues and the version are written again.
    editor.clear();
    editor.putString(KEY_VERSION, CURRENT_VERSION);
    downloadQueue.save(editor, KEY_DOWNLOAD);
    pendingQueue.save(editor, KEY_PENDING);
    failedQueue.save(editor, KEY_FAILED);
    completedQueue.save(editor, KEY_COMPLETED);
    // commit() writes synchronously. A failed write is only logged.
    boolean success = editor.commit();
    Log.v(TAG, "saveSettings, commit returned: "+success);
  }

  /**
   * add category - folder mapping for category saved downloads
   * @param category
   * @param dir
   */

  public void addCategory(String category, String dir) {
    categories.put(category, new CategoryInfo(dir, false));
  }

  /**
   * add category - folder mapping for category saved downloads
   * @param category
   * @param dir
   * @param isDtcp
   */

  public void addCategory(String category, String dir, boolean isDtcp) {
    categories.put(category, new CategoryInfo(dir, isDtcp));
  }

  public synchronized void addDownloadListener(DownloadListener listener) {
    if (!listeners.contains(listener))
      listeners.add(listener);
  }

  /**
   * add download URL to downloads
   * @param url
   * @param targetName
   * @param category
   * @return download item - or NULL, if download could not be added (already in manager etc.)
   * @throws URISyntaxException if url is not a valid URI.
   */

  public HttpDownloadItem addDownloadURL(String url, String targetName, String category) throws URISyntaxException {
    return addDownloadURL(new URI(url), targetName, category);
  }

  /**
   * add download URL to downloads
   * @param uri
   * @param targetName
   * @param category
   * @return download item - or NULL, if download could not be added (already in manager etc.)
   */

  public HttpDownloadItem addDownloadURL(URI uri, String targetName, String category) {
    HttpDownloadItem item = (HttpDownloadItem) addDownload(new HttpDownloadItem(this, uri, targetName, category));
    return item;
  }

  /**
   * add DTCP+Move download
   * @param bookmark
   * @param targetName
   * @param category
   * @return download item - or NULL, if download could not be added (already in manager etc.)
   */

  public DtcpMoveDownloadItem addDtcpMoveDownload(String bookmark, String targetName, String category) {
    DtcpMoveSession session = new DtcpMoveSession(bookmark);
    DtcpMoveDownloadItem item = (DtcpMoveDownloadItem) addDownload(new DtcpMoveDownloadItem(this, targetName, session, category));
    return item;
  }

  /**
   * cancels a download which is in the pending or download queue
   * @param item
   */

  public void cancelDownload(AnyDownloadItem item) {
    item.remove();
  }

  /**
   * check size and free space
   * @param item
   * @param downloadedBytes
   * @return true - if enough space is available
   */

  public boolean checkSizeAndFreeSpace(AnyDownloadItem item, long downloadedBytes) {
    String dir = null;
    CategoryInfo ci = (CategoryInfo)categories.get(item.getCategory());
    if (ci != null)
      dir = ci.dir;
    File downloadDir = (dir == null)?defaultDir:new File(dir);
    if (!downloadDir.exists())
      if (!downloadDir.mkdir()) {
        Log.e(TAG, "download directory does not exist: "+downloadDir);
        return false;
      }
    // check if we have space for download before starting
    StatFs fs = new StatFs(downloadDir.getPath());
    // The cast to long comes before the multiply, so large volumes do not overflow int. For
    // example, 4096-byte blocks × 1,000,000 blocks = 4,096,000,000, which is above
    // Integer.MAX_VALUE.
    long available = (long)fs.getBlockSize()*fs.getAvailableBlocks();
    Log.d(TAG, "bytes available in download directory: "+available);
    // Only the remainder is needed for a resumed download. For example, 50 MB of content with 20
    // MB already written needs 30 MB.
    long toDownload = item.getContentSize()-downloadedBytes;
    // One MIN_FREE (1 MB) is always kept in reserve. With 10 MB available, at most 9 MB may be
    // downloaded. A maxSize of zero or less disables the total limit.
    if ((toDownload > (available-MIN_FREE)) // we do not have space left on device
        || (maxSize > 0 && toDownload > maxSize)) { // size is bigger than maxSize
      Log.w(TAG, "not enough free space: free="+available+" size="+toDownload);
      return false;
    }
    // size is bigger than maxCellularSize and we are using cellular downloads
    if (maxCellularSize > 0 && toDownload > maxCellularSize && checkConnectivity() == NETWORK_CELLULAR)
      return false;
    return true;
  }

  /**
   * removes all downloads from the manager
   */

  public synchronized int clear(boolean deleteFiles) {
    int count = 0;
    // The counter suppresses the per-queue events fired by each clear(). A single event follows,
    // and only if something was removed.
    ++sendQueueEvents; // prevent fireQueuesUpdated() call in deeper levels..
    count += downloadQueue.clear(deleteFiles);
    count += pendingQueue.clear(deleteFiles);
    count += failedQueue.clear(deleteFiles);
    count += completedQueue.clear(deleteFiles);
    --sendQueueEvents;
    if (count > 0)
      this.fireQueuesUpdated();
    // Settings are saved even when nothing was removed.
    saveSettings();
    return count;
  }

  public synchronized int clearDownloadFolder() {
    int count = 0;
    File[] files = defaultDir.listFiles();
    if (files == null)
      return count;
    // Only files in the default folder that belong to no item in any queue are deleted. Category
    // folders are untouched. Returns the number of files actually deleted.
    for (File file : files) {
      if (downloadQueue.findItemWithFile(file) == null
        && pendingQueue.findItemWithFile(file) == null
        && failedQueue.findItemWithFile(file) == null
        && completedQueue.findItemWithFile(file) == null)
        if (file.delete())
          count++;
    }
    return count;
  }

  /**
   * this method should be called when the manager is not needed anymore
   */

  public synchronized void close() {
    if (!closed) {
      Log.v(TAG, "DownloadManager closed");
      // Set after stop() so the stop events still move the running downloads back to the pending
      // queue before the queues are saved. Events raised after this point reach no listener.
      stop();
      closed = true;
      saveSettings();
      started = false;
      listeners.clear();
      categories.clear();
    }
  }

  /**
   * moves an item into the download queue and starts downloading it
   * @param item
   */

  protected void downloadItem(AnyDownloadItem item, boolean sendUpdates) {
    // check that manager is started, else discard event
    if (!started) {
      Log.w(TAG, "download manager not started, ignoring event");
    } else if (item.getDownloadState() != AnyDownloadItem.DOWNLOADING) {
      // store pending queue status before adding the item; if new item was not in pending queue,
      // we need to send an updated queue event
      DownloadQueue queue = item.getQueue();
      boolean updateQueues = false; // true if queues should be refreshed in result
      boolean ignoreDownloadQueue = false; // true if we should ignore download queue (eg. item is already in it)
      if (queue != null) {
        // An item that is already downloading is restarted in place rather than added a second
        // time.
        if (queue == downloadQueue)
          ignoreDownloadQueue = true;
        else {
          queue.removeItem(item);
          updateQueues = true;
        }
      }
      // While the queues are being changed, processQueue() calls made from addItem, stop or start
      // return immediately. This keeps them from starting other items in the middle of this move.
      ignoreProcessQueue = true; // ignore 'addItem', 'stopDownload', 'start' calls to processQueue()
      // When all download slots are in use, the last item is stopped before this item joins the
      // queue.
      if (downloadQueue.count() >= maxDownloads && !ignoreDownloadQueue)
        downloadQueue.lastItem().stop();
      if (!ignoreDownloadQueue)
        downloadQueue.addItem(item);
      if (sendUpdates && updateQueues)
        fireQueuesUpdated();
      ignoreProcessQueue = false;
      // Started only after the flag is cleared, so a processQueue() call made by the starting item
      // can run normally.
      item.startDownload();
    }
  }

  /**
   * end given notification
   * @param notification
   * @param failure
   */

  public void endNotification(AnyDownloadNotification notification, boolean failure) {
   if (notification != null)
      notification.done(failure);
    // The notification list has its own lock, because the notification methods do not hold the
    // manager's monitor.
    synchronized (notifications) {
      notifications.remove(notification);
    }
  }

  /**
   * find download manager items with the given bookmark
   * @param guid bookmark to search for
   * @param items list the found items are added to
   * @return existing download manager items with the same bookmark if any
   */

  public ArrayList findItemsWithBookmark(String guid, ArrayList items) {
    items = downloadQueue.findItemsWithBookmark(guid, items);
    items = pendingQueue.findItemsWithBookmark(guid, items);
    items = failedQueue.findItemsWithBookmark(guid, items);
    items = completedQueue.findItemsWithBookmark(guid, items);
    return items;
  }

  /**
   * find download manager items with the given URI
   * @param uri URI to search for
   * @param items list the found items are added to
   * @return existing download manager items with the same URI if any
   */

  public ArrayList findItemsWithURL(URI uri, ArrayList items) {
    items = downloadQueue.findItemsWithURL(uri, items);
    items = pendingQueue.findItemsWithURL(uri, items);
    items = failedQueue.findItemsWithURL(uri, items);
    items = completedQueue.findItemsWithURL(uri, items);
    return items;
  }

  /**
   * find download item that a notification intent refers to
   * @param intent received intent
   * @return download item - or null if not found
   */

  public AnyDownloadItem findNotificationItem(Intent intent) {
    AnyDownloadItem item = null;
    String path = intent.getStringExtra("file");
    // A file path in the intent takes precedence. The "key" extra is used only when no item
    // matches the path.
    if (path != null) {
      item = findItemWithFile(new File(path));
      if (item != null) return item; // found item based on file path!
    }
    String key = intent.getStringExtra("key");
    item = findItemWithKey(key);
    return item;
  }

  /**
   * send fireConfirmOverwrite to listeners
   * @param item download item
   * @param file file that will be overwritten
   * @return first non-zero result of a listener, or 0
   */

  public synchronized int fireConfirmOverwrite(AnyDownloadItem item, File file) {
    // The first listener to return non-zero decides, and later listeners are not asked. Returns 0
    // when closed or when no listener answers.
    int ret = 0;
    if (!closed)
      for (Iterator it = listeners.iterator(); it.hasNext();) { 
        DownloadListener listener = (DownloadListener) it.next();
        ret = listener.downloadManagerConfirmOverwrite(this, item, file);
        if (ret != 0)
          break;
      }
    return ret;
  }

  /**
   * send fireEvent to listeners
   * @param item
   * @param event
   */

  public synchronized void fireEvent(AnyDownloadItem item, int event, Object data) {
    boolean updateQueues = false;
    if (!closed) {
      // Events 4, 5 and 6 place the item into the pending (front), completed and failed queues.
      // Event 7 only triggers a refresh. All other events are just forwarded to listeners.
      switch (event) {
      case 4: // stopped
        pendingQueue.addItemInFront(item);
        updateQueues = true;
        break;
      case 5: // complete
        completedQueue.addItem(item);
        updateQueues = true;
        break;
      case 6: // error
        failedQueue.addItem(item);
        updateQueues = true;
        break;
      case 7: // removed
        updateQueues = true;
        break;
      }
      // Listeners are notified after the queue change, so they already see the item in its new
      // queue.
      for (Iterator it = listeners.iterator(); it.hasNext();) { 
        DownloadListener listener = (DownloadListener) it.next();
        listener.downloadManagerEvent(this, item, event, data);
      }
      // Queue changes are persisted first, then freed slots are refilled. A single queues-updated
      // event follows, since processQueue(false) sends none itself.
      if (updateQueues) {
        saveSettings();
        this.processQueue(false);
        this.fireQueuesUpdated();
      }
    }
  }

  /**
   * notify listeners once queues have been updated (avoids multiple events from getting fired)
   */

  protected synchronized void fireQueuesUpdated() {
    // Suppressed while any caller holds sendQueueEvents above zero. That caller fires a single
    // event when it is done.
    if (!closed && sendQueueEvents == 0)
      for (Iterator it = listeners.iterator(); it.hasNext();) { 
        DownloadListener l = (DownloadListener) it.next();
        l.downloadManagerQueuesUpdated(this);
      }
  }

  /** 
   * get allow cellular downloads (if false, downloads will be queued when on GSM/UMTS)
   * @return true to allow downloads by cellular (GSM/UMTS) network
   */

  public boolean getAllowCellularDownloads() {
    return allowCellularDownloads;
  }

  /**
   * get download file path for the category of the given item
   * @param item
   * @param path
   * @return download path
   */

  public File getDownloadPath(AnyDownloadItem item, String path) {
    String dir = null;
    CategoryInfo ci = (CategoryInfo)categories.get(item.getCategory());
    if (ci != null)
      dir = ci.dir;
    if (dir != null)
      return new File(dir, path);
    return new File(defaultDir, path);
  }

  /** 
   * get size limit on downloads done on cellular connection
   * @return max. size of downloads on cellular connection
   */

  public long getMaxCellularSize() {
    return maxCellularSize;
  }

  /**
   * get maximum simultaneous downloads
   * @return max. number of allowed simultaneous downloads
   */

  public int getMaxDownloads() {
    return maxDownloads;
  }

  /**
   * get size limit on downloads
   * @return max. total size of downloads
   */

  public long getMaxSize() {
    return maxSize;
  }

  /**
   * return given queue
   * @param type
   * @return download queue
   */

  public DownloadQueue getQueue(int type) {
    DownloadQueue queue = null;
    switch (type) {
    case DownloadManager.QUEUE_COMPLETED:
      queue = completedQueue;
      break;
    case DownloadManager.QUEUE_DOWNLOAD:
      queue = downloadQueue;
      break;
    case DownloadManager.QUEUE_FAILED:
      queue = failedQueue;
      break;
    case DownloadManager.QUEUE_PENDING:
      queue = pendingQueue;
      break;
    }
    return queue;
  }

  /** 
   * get showing of notifications
   * @return true to show notifications on a per-download basis
   */

  public boolean getShowNotifications() {
    return showNotifications;
  }

  /**
   * handle overwrite of a file (by removing its item from the completed downloads)
   * @param file to be overwritten
   */

  public void handleOverwrite(File file) {
    AnyDownloadItem item = completedQueue.findItemWithFile(file);
    if (item != null)
      removeItem(item);
  }

  /**
   * check if manager was closed
   * @return true if manager was closed
   */

  public boolean isClosed() {
    return closed;
  }

  /**
   * check if given intent was sent from a notification
   * @param intent - intent
   * @return - true if given intent carries the notification flag
   */

  public boolean isNotificationIntent(Intent intent) {
    return intent.getBooleanExtra("notification", false);
  }

  /**
   * pause processing of download queue - will pause currently downloading items
   */

  public synchronized void pause() {
    for (AnyDownloadItem item : (Iterable<AnyDownloadItem>) downloadQueue) {
      item.pause();
    }
  }

  /**
   * process downloading from queue based on current maxDownloads and active downloads
   * @param sendUpdates
   */

  protected synchronized int processQueue(boolean sendUpdates) {
    int ret = 0;
    if (!started || ignoreProcessQueue)
      return ret;
    // The number of free download slots. With maxDownloads 2 and one item running, one item may
    // start.
    int downloads = maxDownloads-downloadQueue.count();
    int pending = pendingQueue.count();
    if (downloads > 0 && pending > 0) {
      boolean dtcpDownloading = false;
      // check for network connection
      if (!this.checkNetworkConnection())
        return ret;
      ArrayList dtcpItems = null;
      while (downloads > 0 && pending > 0) {
        AnyDownloadItem item = pendingQueue.dequeue();
        --pending;
        // only one DTCP+Move download at a time, others are put back to the pending queue
        if (item instanceof DtcpMoveDownloadItem) {
          // The download queue is scanned at most once per call, on the first DTCP+Move item.
          // After one DTCP item starts, the flag alone blocks the rest.
          if (!dtcpDownloading)
            for (Iterator it = downloadQueue.iterator(); it.hasNext();) { 
              AnyDownloadItem downloadItem = (AnyDownloadItem) it.next();
              if (downloadItem instanceof DtcpMoveDownloadItem) {
                dtcpDownloading = true;
                break;
              }
            }
          if (dtcpDownloading) {
            if (dtcpItems == null)
              dtcpItems = new ArrayList();
            dtcpItems.add((DtcpMoveDownloadItem)item);
            // A held-back DTCP item uses no download slot. pending has already been decremented,
            // so the loop still ends.
            continue;
          } else {
            dtcpDownloading = true;
          }
        }
        --downloads;
        Log.v(TAG, "Starting download: "+item.getContentLocation());
        this.downloadItem(item, false);
        ++ret;
      }
      // Held-back items are re-added only after the loop, so the loop cannot dequeue them again in
      // the same call.
      if (dtcpItems != null)
        for (DtcpMoveDownloadItem dtcpItem : (ArrayList<DtcpMoveDownloadItem>)dtcpItems)
          pendingQueue.addItem(dtcpItem);
    }
    // after all downloads have been started, ensure that queues are updated
    if (sendUpdates && ret > 0)
      this.fireQueuesUpdated();
    return ret;
  }

  public synchronized void removeDownloadListener(DownloadListener listener) {
    listeners.remove(listener);
  }

  /**
   * remove item from its queue
   * (Note: will send a progress event when removing individual items!)
   * @param item
   * @return true if item was removed
   */

  protected boolean removeItem(AnyDownloadItem item) {
    // get queue and remove item
    boolean removed = false;
    // An item in no queue is left alone and false is returned, with no event. Event 7 saves and
    // refills the slots again through fireEvent().
    DownloadQueue queue = item.getQueue();
    if (queue != null) {
      queue.removeItem(item);
      saveSettings();
      this.fireEvent(item, 7, null);
      this.fireQueuesUpdated();
      removed = true;
    }
    return removed;
  }

  /**
   * resume download after pause()
   */

  public synchronized void resume() {
    for (AnyDownloadItem download : (Iterable<AnyDownloadItem>) downloadQueue) {
      // Only paused items are restarted. Other items in the download queue are not touched.
      if (download.isPaused())
        download.start(true);
    }
  }

  /** 
   * set allow cellular downloads (if false, downloads will be queued when on GSM/UMTS)
   * @param allow true to allow downloads by cellular (GSM/UMTS) network
   */

  public void setAllowCellularDownloads(boolean allow) {
    // Changing a limit or flag starts or stops nothing by itself. The new value takes effect on
    // the next processQueue() or size check.
    if (allow != allowCellularDownloads) {
      allowCellularDownloads = allow;
    }
  }

  /** 
   * set size limit on downloads done on cellular connection
   * @param size max. size of downloads on cellular connection
   */

  public void setMaxCellularSize(long size ) {
    if (size != maxCellularSize) {
      maxCellularSize = size;
    }
  }

  /**
   * set maximum simultaneous downloads
   * @param max
   */

  public void setMaxDownloads(int max) {
    if (max != maxDownloads)
      maxDownloads = max;
  }

  /**
   * set size limit on downloads done
   * @param size
   */

  public void setMaxSize(long size) {
    if (size != maxSize) {
      maxSize = size;
    }
  }

  /**
   *  set notification intent - this should be called by client and set intent class name in order to show the client activity once the notification is clicked
   * @param intent notification intent set by client
   */

  public void setNotificationIntent(Intent intent) {
    notificationIntent = intent;
  }

  /** 
   * enable showing of notifications
   * @param showNotifications true to show notifications on a per-download basis
   */

  public void showNotifications(boolean showNotifications) {
    this.showNotifications = showNotifications;
    // Disabling cancels every notification currently tracked and forgets it. Enabling affects only
    // later downloads.
    if (!showNotifications)
      // notifications disabled -> cancel current ones!
      synchronized (notifications) {
        for (Iterator it = notifications.iterator(); it.hasNext();) { 
          AnyDownloadNotification item = (AnyDownloadNotification) it.next();
          item.cancel();
        }
        notifications.clear();
      }
  }

  /**
   * start download manager - this will allow downloading items of the manager
   */

  public synchronized void start() {
    Log.v(TAG, "DownloadManager started");
    // Set first, because processQueue() returns without doing anything while the manager is not
    // started.
    started = true;
    processQueue(true);
  }

  /**
   * start notification for the given item
   * @param item
   * @return notification
   */

  public AnyDownloadNotification startNotification(AnyDownloadItem item, boolean returnIntent) {
    AnyDownloadNotification ret = null;
    if (showNotifications) {
      // create notification if enabled
      if (notificationManager == null)
          notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      // Requires a non-null notification listener whenever notifications are shown.
      ret = notificationListener.createNotification(app, notificationManager, item, notificationIntent, returnIntent);
      synchronized (notifications) {
        notifications.add(ret);
      }
    }
    return ret;
  }

  /**
   * stops download manager - this will stop all current downloads
   */

  public synchronized void stop() {
    if (started) {
      // Cleared before the downloads are stopped, so any processQueue() call triggered while
      // stopping returns at once and starts nothing new.
      started = false;
      Log.v(TAG, "DownloadManager stopped");
      int count = downloadQueue.count();
      if (count > 0) {
        // The counter stays raised until the loop ends, so stopping several downloads ends in a
        // single queues-updated event instead of one per item.
        ++sendQueueEvents; // suppress queue updated events while stopping
        for (int i = 0; i < count; ++i) {
          AnyDownloadItem item = downloadQueue.dequeue();
          Log.v(TAG, "Stopping download: "+item.getContentLocation());
          item.stopDownload(false, true);
        }
        --sendQueueEvents;
        this.fireQueuesUpdated();
      }
    }
  }

  /**
   * stops individual downloads in the download queue
   * @param item
   */

  protected void stopDownload(AnyDownloadItem item) {
    // Only items currently in the download queue are stopped. Other items are ignored.
    if (downloadQueue == item.getQueue()) {
      ++sendQueueEvents; // suppress queue updated events while stopping
      item.stopDownload(false, true);
      --sendQueueEvents;
      this.fireQueuesUpdated();
    }
  }

  /**
   * sync items of the given queue and rebuild queues from the file system
   * @param queueType
   */

  public void syncItemsForQueue(int queueType) {
    Log.v(TAG, "syncItemsForQueue, queueType="+queueType);
    DownloadQueue queue = getQueue(queueType);
    if (queue != null) {
      queue.syncItems();
      // After the given queue is synced, the completed queue is rebuilt from the download folders.
      buildQueuesFromFileSystem();
    }
  }

  /**
   * Immutable pair holding a category's target folder and its DTCP+Move flag.
   */
  public static class CategoryInfo {
    public final String dir;
    public final boolean isDtcp;
    public CategoryInfo(String dir, boolean isDtcp) {
      this.dir = dir;
      this.isDtcp = isDtcp;
    }
  }
}
