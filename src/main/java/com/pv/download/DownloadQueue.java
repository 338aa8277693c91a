package com.pv.download;

import android.content.SharedPreferences;
import android.util.Log;

import com.pv.download.dtcpmove.DtcpMoveDownloadItem;
import com.pv.download.http.HttpDownloadItem;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DownloadQueue implements a list of download items that are either list to be downloaded 
 * or are in the process of being downloaded. All the AnyDownloadItems must be managed 
 * by a DownloadQueue.
 *
 */
public class DownloadQueue implements Iterable{
    /**
     * The current downloadManager is used to lock the queues.
     */
    private DownloadManager downloadManager;

    /**
     * This will be used to sync saved items to load them correctly
     */
    private int id;

    /**
     * The download items. These represent downloads that are either queued or are
     * in progress.
     */
    private List items = new ArrayList();

    protected DownloadQueue(DownloadManager manager, int theId) {
        downloadManager = manager;
        id = theId;
    }

    /**
     * Returns an iterator for this queue
     * 
     * @return
     */
    @Override
    public Iterator iterator() {
        return items.iterator();
    }

    /**
     * Find the first download item with the provided unique key
     * 
     * @param key
     * @return
     */
    protected AnyDownloadItem getFirstItem(String key) {
        for (Iterator iter = items.iterator(); iter.hasNext(); ) {
            AnyDownloadItem item = (AnyDownloadItem)iter.next();
            // Keys are compared with equals on each stored item, so every queued item must have a
            // non-null key.
            if (item.getUniqueKey().equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Return the first downloadManager items that has the same unique key as the given item.
     * @param item - item whose key to match
     * @return the first downloadManager item with the specified unique key or null
     * if no item with that key exists.
     */
    protected AnyDownloadItem getFirstItem(AnyDownloadItem item) {
        String anotherKey = item.getUniqueKey();
        for (Iterator iter = items.iterator(); iter.hasNext(); ) {
            AnyDownloadItem itemToCheck = (AnyDownloadItem)iter.next();
            if (itemToCheck.getUniqueKey().equals(anotherKey)) {
                return itemToCheck;
            }
        }
        return null;
    }

    /**
     * Find existing downloadManager item with the provided file
     * 
     * @param file
     * @return
     */
    protected AnyDownloadItem findItemWithFile(File file) {
        for (Iterator iter = items.iterator(); iter.hasNext(); ) {
            AnyDownloadItem item = (AnyDownloadItem) iter.next();
            if (item.downloadedFile(file)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Finds the DtcpMoveDownloadItems for the provided bookmark
     * 
     * @param bookmark - bookmark to match
     * @return the list of matching items
     */
    public ArrayList findItemsWithBookmark(String bookmark, ArrayList ret) {
        // Matches are appended to the list that was passed in, which is not cleared first; with
        // null, a new list is made.
        if (ret == null) ret = new ArrayList();
        synchronized (downloadManager) {
            for (Iterator iter = items.iterator(); iter.hasNext(); ) {
                AnyDownloadItem anItem = (AnyDownloadItem)iter.next();
                if (anItem instanceof DtcpMoveDownloadItem) {
                    DtcpMoveDownloadItem item = (DtcpMoveDownloadItem)anItem;
                    if ((item != null) && (item.getBookmark() != null) && item.getBookmark().equals(bookmark)) {
                        ret.add(item);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Finds the HTTP download items with the provided content location
     * @param uri - location to match
     * @return the list of matching items
     */
    public ArrayList findItemsWithURL(URI uri, ArrayList ret) {
        if (ret == null) ret = new ArrayList();
        synchronized (downloadManager) {
            for (Iterator iter = items.iterator(); iter.hasNext(); ) {
                AnyDownloadItem anItem = (AnyDownloadItem)iter.next();
                if ((anItem != null) && (anItem instanceof HttpDownloadItem)) {
                    HttpDownloadItem item = (HttpDownloadItem)anItem;
                    URI location = item.getContentLocation();
                    // A null uri matches nothing, because equals(null) is false.
                    if ((location != null) && location.equals(uri)) {
                        ret.add(anItem);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * @return the number of items in this queue
     */
    public int count() {
        synchronized (downloadManager) {
            return items.size();
        }
    }

    /**
     * @return the download item at the specified position, or null if the
     * position is not valid (0 <= pos < getCount())
     */
    public AnyDownloadItem getItemAt(int pos) {
        synchronized (downloadManager) {
            if ((pos >= 0) && (pos < items.size())) {
                return (AnyDownloadItem)items.get(pos);
            }
            Log.w(TAG, "warning: invalid queue position used. returning nil");
        }
        return null;
    }

    /**
     * @return true if the specified download item is in this queue
     */
    public boolean hasItem(AnyDownloadItem another) {
        synchronized (downloadManager) {
            String key = another.getUniqueKey();
            for (Iterator iter = items.iterator(); iter.hasNext(); ) {
                // Matching is by unique key, so a different instance with the same key counts as
                // present. indexOf below matches by object instead.
                if (((AnyDownloadItem)iter.next()).getUniqueKey().equals(key)) return true;
            }
            return false;
        }
    }

    /**
     * @return the position in the list for the specified download item or -1 if the
     * item doesn't exist
     */
    public int indexOf(AnyDownloadItem another) {
        synchronized (downloadManager) {
            return items.indexOf(another);
        }
    }

    /**
     * @return the download queue ID
     */
    public int getId() {
        return id;
    }

    /**
     * Add an item to the end of this queue, removing it from its previous queue.
     * 
     * @param item
     */
    protected void addItem(AnyDownloadItem item) {
        synchronized (downloadManager) {
            DownloadQueue another = item.getQueue();
            if ((another != null) && (another != this)) {
                another.removeItem(item);
            }
            item.setQueue(this);
            items.add(item);
        }
    }

    /**
     * Add an item to the front of this queue, removing it from its current queue first.
     * 
     * @param item
     */
    protected void addItemInFront(AnyDownloadItem item) {
        synchronized (downloadManager) {
            DownloadQueue another = item.getQueue();
            // The item is detached even when it is already in this queue, so moving it to the
            // front never leaves a duplicate.
            if (another != null) another.removeItem(item);
            item.setQueue(this);
            items.add(0, item);
        }
    }

    /**
     * Dequeue the first item in the queue. This method does not delete the item,
     * just removes it from the queue.
     * 
     * @return the dequeued item
     */
    protected AnyDownloadItem dequeue() {
        synchronized (downloadManager) {
            if (items.isEmpty()) {
                Log.e(TAG, "!!! dequeue called but queue is empty");
            }
            AnyDownloadItem item = (AnyDownloadItem)items.remove(0);
            item.setQueue(null);
            return item;
        }
    }

    /**
     * Remove task from the downloadManager list
     * 
     * @param item
     */
    protected void removeItem(AnyDownloadItem item) {
        synchronized (downloadManager) {
            // An item that belongs to another queue, or to none, is logged and the list is left
            // untouched.
            if (item.getQueue() == this) {
                items.remove(item);
                item.setQueue(null);
            }
            else {
                Log.e(TAG, "!!! error: removing unknown item from queue!");
            }
        }
    }

    /**
     * Clear the queue
     * @return the number of items that were in the queue
     */
    protected int clear(boolean delete) {
        synchronized (downloadManager) {
            int ret = items.size();
            // An empty queue returns at once, without events or queue processing.
            if (ret == 0) return 0;
            /* Iterate through current list of items and fire notify for each item */
            if (id != 3 || delete) {
                for (Iterator iter = items.iterator(); iter.hasNext(); ) {
                    AnyDownloadItem item = (AnyDownloadItem)iter.next();
                    item.removeItem(delete);
                    item.setQueue(null);
                    downloadManager.fireEvent(item, 7, null);
                }
            }
            // The list is emptied only after the loop, so the iterator above is never invalidated.
            items.clear();
            downloadManager.fireQueuesUpdated();
            // After queue 0 is cleared, the manager is asked to process its queues again.
            if (id == 0) downloadManager.processQueue(true);
            return ret;
        }
    }

    /**
     * @return the last item in the queue. Behavior is undefined if 
     * if the current queue is empty.
     */
    protected AnyDownloadItem lastItem() {
        return (AnyDownloadItem)items.get(items.size() - 1);
    }

    /**
     * Saves the current download queue to a persistent storage
     * 
     * @param editor - editor to save the download queue to
     * @param prefix
     */
    protected void save(SharedPreferences.Editor editor, String prefix) {
        editor.putInt(prefix + KEY_ID, id);

        int count  = 0;
        int length = items.size();

        for (int i = 0; i < length; i++) {
            AnyDownloadItem item = (AnyDownloadItem)items.get(i);
            // Item keys are nested under the queue prefix and the position. Example: prefix "q0-"
            // and position 2 give "q0-item-2downloadType".
            if (saveDownloadItem(item, editor, prefix + KEY_ITEM + count)) {
                count++;
            }
        }
        editor.putInt(prefix + KEY_COUNT, count);
    }

    /**
     * Loads the queue from a persistent storage
     * 
     * @param prefs - shared preferences used to load the download queue
     * @param prefix
     */
    protected void load(SharedPreferences prefs, String prefix) {
        AnyDownloadItem item;

        int newId = prefs.getInt(prefix + KEY_ID, -1);
        // A stored id of -1, meaning the key is missing, or any other id throws, so a queue never
        // loads another queue's items.
        if (newId != id) {
            throw new IllegalArgumentException("invalid queue id");
        }

        int length  = prefs.getInt(prefix + KEY_COUNT, 0);
        for (int i = 0; i < length; i++) {
            item = readDownloadItem(prefs, prefix + KEY_ITEM + i);
            if (item != null) {
                items.add(item);
            }
        }
    }

    private AnyDownloadItem readDownloadItem(SharedPreferences pref, String prefix) {
        AnyDownloadItem item;
        int type = pref.getInt(prefix + AnyDownloadItem.KEY_DOWNLOAD_TYPE, -1);
        if (type == AnyDownloadItem.DOWNLOAD_DTCP_MOVE) {
            item = new DtcpMoveDownloadItem(downloadManager, this, pref, prefix);
        }
        else if (type == AnyDownloadItem.DOWNLOAD_HTTP) {
            item = new HttpDownloadItem(downloadManager, this, pref, prefix);
        }
        else {
            // Unknown type defaults to HTTP
            item = new HttpDownloadItem(downloadManager, this, pref, prefix);
        }

        /* Validate download item against file */
        return ((item != null) && item.isCompleted() && !item.targetFileExists()) ? null : item;
    }

    private boolean saveDownloadItem(AnyDownloadItem item, SharedPreferences.Editor editor, String prefix) {
        boolean result;

        if (item == null) {
            result = false;
        }
        else {
            if (item instanceof DtcpMoveDownloadItem) {
                // The type is written before the item saves itself, because readDownloadItem needs
                // it to pick the constructor.
                editor.putInt(prefix + AnyDownloadItem.KEY_DOWNLOAD_TYPE, AnyDownloadItem.DOWNLOAD_DTCP_MOVE);
            }
            else {
                editor.putInt(prefix + AnyDownloadItem.KEY_DOWNLOAD_TYPE, AnyDownloadItem.DOWNLOAD_HTTP);
            }
            result = item.save(editor, prefix);
        }
        return result;
    }

    /**
     * Check if there are files in the folder, and if so make sure they are all in this queue
     */
    public void syncCompletedItemsInFolder(File destFolder, boolean completedList) {
        if ((destFolder == null) || !destFolder.exists() || !destFolder.isDirectory()) {
            return;
        }
        /* Get all files */
        File[] files = destFolder.listFiles();
        // listFiles returns null on an I/O error.
        if ((files == null) || (files.length == 0)) return;

        /* Check for files that aren't accounted for yet */
        for (int i = 0; i < files.length; i++) {
            if (!files[i].exists()) {
                continue;
            }
            AnyDownloadItem foundItem = findItemWithFile(files[i]);
            // A file already claimed by a queued item is skipped, so a second sync adds nothing
            // new.
            if (foundItem != null) {
                continue;
            }
            // In completed-list mode every finished file becomes a DTCP move item. Otherwise only
            // finished files that MimeType reports as media are added, as HTTP items.
            if (completedList && !DtcpMoveDownloadItem.isPartialDownloadFile(files[i])) {
                addItem(new DtcpMoveDownloadItem(downloadManager, this, files[i]));
                continue;
            }
            if (!HttpDownloadItem.isPartialDownloadFile(files[i])) {
                /* Only add media files */
                if (MimeType.checkForMedia(files[i].getPath()) != null) {
                    addItem(new HttpDownloadItem(downloadManager, this, files[i]));
                }
            }
        }
    }

    /**
     * Remove items whose target file no longer exists
     */
    public void syncItems() {
        synchronized (downloadManager) {
            boolean deleted = false;
            if (items != null) {
                // The loop runs over a copy, so removing from items does not break the iteration.
                ArrayList listCopy = new ArrayList(items);
                for (Iterator iter = listCopy.iterator(); iter.hasNext(); ) {
                    AnyDownloadItem theItem = (AnyDownloadItem)iter.next();
                    if ((theItem != null) && !theItem.targetFileExists()) {
                        items.remove(theItem);
                        deleted = true;
                    }
                }
            }
            // One update event is sent however many items were dropped.
            if (deleted) {
                downloadManager.fireQueuesUpdated();
            }
        }
    }

    private static final String KEY_ITEM = "item-";
    private static final String KEY_COUNT = "items";
    private static final String KEY_ID = "id";

    private static final String TAG = "DownloadQueue";
}
