package com.pv.data.cache;

import com.pv.util.Log;
import com.pv.util.ObserverSet;
import com.pv.util.ThreadUtils;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Class that caches data that is fetched asynchronously.
 * This is a base class for cache implementations that load their data from other sources.
 */

public abstract class AsyncCache<T> implements Fetcher.Observer
{

    @SuppressWarnings("UnusedDeclaration")
    public static final String TAG = "AsyncCache";

    /**
     * Readiness gates most observer notifications and, through runOnUiThread, when queued
     * UI-thread work is dispatched. Only notifyReady and setReady change it.
     */
    private boolean mIsReady = false;
    /**
     * Maps item index to ItemInfo. A missing key means the item has not been requested. A key
     * mapped to null means a DataFetcher has been queued for it. A non-null value means it is
     * cached. isItemCached, isItemFetching and findFetchRange depend on this three-way rule, so
     * removing a key and nulling a value decide differently whether an index is fetched again.
     */
    public HashMap<Integer, ItemInfo> mItems = new HashMap<Integer, ItemInfo>();
    /**
     * Item indices in access order, most recent at the head. purgeItems removes from the tail.
     */
    LinkedList mLastItemAccessed = new LinkedList();
    /**
     * Bitmap indices in access order, most recent at the head.
     */
    private LinkedList mLastBitmapAccessed = new LinkedList();
    /**
     * Purging runs only when this is greater than zero and below Integer.MAX_VALUE, so the default
     * turns it off.
     */
    private int mMaxCachedItems = Integer.MAX_VALUE;
    private int mPageSize = 10;
    /**
     * Queue of Fetchers that are neither DataFetchers nor BitmapFetchers. These start ahead of
     * everything else.
     */
    private LinkedList mCommandFetchers = new LinkedList();
    private int mMaxActiveCommandFetchers = 1;
    /**
     * Each active count is the number of queued fetchers of its kind that have been started and
     * not yet removed. continueFetching compares it with the queue size to tell whether unstarted
     * fetchers remain.
     */
    private int mActiveCommandFetchers = 0;
    private LinkedList mDataFetchers = new LinkedList();
    private int mMaxActiveDataFetchers = 1;
    private int mActiveDataFetchers = 0;
    private LinkedList mBitmapFetchers = new LinkedList();
    /**
     * setFetchPriority sets this to the number of rows in the priority range.
     */
    private int mMaxActiveBitmapFetchers = 1;
    private int mActiveBitmapFetchers = 0;
    BitmapCache mBitmapCache;
    /**
     * While true, addFetcher drops new fetchers and continueFetching starts none. clear sets it
     * and its UI-thread step resets it.
     */
    boolean mFetchingSuspended = false;
    /**
     * Declared number of items. It can exceed the number of entries in mItems, because entries
     * appear only as items are requested or stored and purging does not lower it.
     */
    int mSize = 0;
    private boolean mBitmapLoadEnabled = true;
    private boolean mDataLoadEnabled = true;
    /**
     * The range the user is viewing. Queued fetchers are reordered or canceled by it, and
     * purgeItems never removes items inside it.
     */
    FetchRange mPriorityFetchRange = new FetchRange();
    Comparator mSortComparator = null;
    private int mBitmapThreadPriority = 9;
    private int mDataThreadPriority = 9;
    /**
     * When true, readiness is not signalled while the size is zero.
     */
    boolean mWaitUntilNotEmpty = true;
    private ObserverSet mObservers = new ObserverSet(CacheObserver.class, true);
    /**
     * Runnables waiting to run on the UI thread, in the order they were queued. runOnUiThread
     * drains them.
     */
    LinkedList mUiThreadRunnables = new LinkedList();


    /**
     * Creates a new instance of this class.
     * @param bitmapCache BitmapCache to use.
     * @param maxCachedItems Maximum number of items to store in memory.
     * @param pageSize Application-defined default fetch page size. This value is used when servicing
     *                 requests for single items.
     * @param waitUntilNotEmpty true to wait to notify ready status until the cache size is greater
     *                          than zero (0); false to notify ready whenever connected.
     */
    public AsyncCache(BitmapCache bitmapCache, int pageSize, int maxCachedItems,
                      boolean waitUntilNotEmpty)
    {
        // The arguments come as pageSize then maxCachedItems, the reverse of the order in the
        // description above.
        mBitmapCache = bitmapCache;
        mPageSize = pageSize;
        mWaitUntilNotEmpty = waitUntilNotEmpty;
        mMaxCachedItems = maxCachedItems;
    }


    /**
     * Removes a Fetcher that has completed or been canceled from its queue and decrements the
     * active fetcher count.
     * @param fetcher Fetcher to remove.
     * @return true if the Fetcher was found in a queue and removed; false if not.
     */
    private boolean removeFetcher(Fetcher fetcher)
    {
        boolean status = false;

        if (fetcher != null)
        {
            // Stop observing first, so the cache gets no more callbacks from a fetcher it no
            // longer tracks.
            fetcher.getObservers().remove(this);

            if (fetcher instanceof DataFetcher)
            {
                synchronized (mDataFetchers)
                {
                    status = mDataFetchers.remove(fetcher);

                    // Only started fetchers were counted as active. The count is checked against
                    // zero because the cancel methods reset it to zero while those fetchers may
                    // still report back, and it must not go negative.
                    if (fetcher.isStarted() && (mActiveDataFetchers > 0))
                    {
                        --mActiveDataFetchers;
                    }

                    Log.i(TAG, "DataFetcher " + fetcher.hashCode() + " removed, " +
                               mDataFetchers.size() + " DataFetchers remaining.");
                }
            }
            else
            {
                if (fetcher instanceof BitmapFetcher)
                {
                    synchronized (mBitmapFetchers)
                    {
                        status = mBitmapFetchers.remove(fetcher);

                        if (fetcher.isStarted() && (mActiveBitmapFetchers > 0))
                        {
                            --mActiveBitmapFetchers;
                        }

                        Log.i(TAG, "BitmapFetcher " + fetcher.hashCode() + " removed, " +
                                   mBitmapFetchers.size() + " BitmapFetchers remaining.");
                    }
                }
                else
                {
                    // Any other kind of Fetcher is tracked as a command fetcher.
                    synchronized (mCommandFetchers)
                    {
                        status = mCommandFetchers.remove(fetcher);

                        if (fetcher.isStarted() && (mActiveCommandFetchers > 0))
                        {
                            --mActiveCommandFetchers;
                        }

                        Log.i(TAG, "Fetcher " + fetcher.hashCode() + " removed, " +
                                   mCommandFetchers.size() + " Fetchers remaining.");
                    }
                }
            }
        }

        return(status);
    }

    /**
     * Queues up a Fetcher for execution.
     * @param fetcher Fetcher to queue.
     */
    public void addFetcher(Fetcher fetcher)
    {
        // A null fetcher is dropped without being queued or observed. So is any fetcher offered
        // while clear has suspended fetching.
        if ((mFetchingSuspended == false) && (fetcher != null))
        {
            // The cache observes every queued fetcher so onFetcherDone, onFetcherCanceled and
            // onFetcherError can dequeue it and start the next one.
            fetcher.getObservers().add(this);

            if (fetcher instanceof BitmapFetcher)
            {
                synchronized (mBitmapFetchers)
                {
                    final BitmapFetcher bitmapFetcher = (BitmapFetcher)fetcher;
                    mBitmapFetchers.add(bitmapFetcher);
                    Log.v(TAG, "BitmapFetcher " + fetcher.hashCode() + " queued for cache " +
                               this.hashCode() + " index " + bitmapFetcher.getIndex() + ".");
                }
            }
            else
            {
                if (fetcher instanceof DataFetcher)
                {
                    synchronized (mDataFetchers)
                    {
                        final DataFetcher dataFetcher = (DataFetcher)fetcher;

                        // If we're re-fetching data for a range that already exists in the cache,
                        // then nullify the ItemInfo objects for that range.
                        if (dataFetcher.getFetchRange().getStartIndex() < mSize)
                        {
                            // Marks every index of the range, endIndex inclusive, as being
                            // fetched, so findFetchRange and getItem do not queue it again. For a
                            // range 20-29, keys 20 through 29 map to null, which also replaces any
                            // cached items there. No marking happens when the range starts at or
                            // past mSize.
                            for (int i = dataFetcher.getFetchRange().getStartIndex();
                                     i <= dataFetcher.getFetchRange().getEndIndex(); ++i)
                            {
                                mItems.put(i, null);
                            }
                        }

                        mDataFetchers.add(dataFetcher);

                        Log.v(TAG, "DataFetcher " + fetcher.hashCode() + " queued for cache " +
                                   this.hashCode() + ", indices " +
                                   dataFetcher.getFetchRange().getStartIndex() + "-" +
                                   dataFetcher.getFetchRange().getEndIndex() + ".");
                    }
                }
                else
                {
                    synchronized (mCommandFetchers)
                    {
                        mCommandFetchers.add(fetcher);
                        Log.v(TAG, "Fetcher " + fetcher.hashCode() + " queued for cache " +
                                   this.hashCode() + ".");
                    }
                }
            }

            Log.v(TAG, "Cache " + this.hashCode() + " fetcher queues: commands=" +
                       mCommandFetchers.size() + ", data=" + mDataFetchers.size() +
                       ", bitmaps=" + mBitmapFetchers.size() + ".");

            Log.v(TAG, "Cache " + this.hashCode() + " active fetchers: commands=" +
                       mActiveCommandFetchers + ", data=" + mActiveDataFetchers + ", bitmaps=" +
                       mActiveBitmapFetchers + ".");

            // Starts the new fetcher now if a slot of its kind is free.
            continueFetching();
        }
    }

    /**
     * Adds a new item to this cache.
     * @param item Item to add.
     * @return true if the item was added; false if it was filtered.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean addItem(final T item)
    {
        // Returns true when the filter accepted the item at call time. The store itself happens in
        // a Runnable, possibly later, and that Runnable applies the filter again.
        boolean status = false;

        if (item == null)
        {
            Log.w(TAG, "Can't add a null item to the cache.");
        }
        else
        {
            // Call the filter method to determine if this item is valid.
            if (canAddItem(item))
            {
                Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        // Call the filter method in case it has changed in the meantime.
                        if (canAddItem(item) == true)
                        {
                            // Without a comparator, or when no stored item sorts after the new
                            // one, the item is appended at the current size.
                            int index = getSize();

                            // Store the item at the index where it should be sorted in.
                            if (mSortComparator != null)
                            {
                                synchronized (mItems)
                                {
                                    // Iterate through the items and check if the new item should
                                    // be sorted before it, on-the-fly.
                                    for (Object e : mItems.entrySet())
                                    {
                                        Map.Entry mapEntry = (Map.Entry) e;

                                        // Null values are placeholders for items still being
                                        // fetched and have no item to compare.
                                        if (mapEntry.getValue() != null)
                                        {
                                            final int compareResult = mSortComparator.compare(
                                                item, ((ItemInfo)mapEntry.getValue()).getItem());

                                            if (compareResult < 0)
                                            {
                                                // The first visited entry whose item sorts after the
                                                // new item decides the index. Entries are visited in
                                                // the HashMap's iteration order.
                                                index = (Integer) mapEntry.getKey();
                                                Log.v(TAG, "Runnable " + this.hashCode() +
                                                           " inserting item into cache " +
                                                           AsyncCache.this.hashCode() +
                                                           " at index " + index + ".");

                                                // Shift existing items down before inserting the new one.
                                                for (int i = mSize; i > index; --i)
                                                {
                                                    // Copies each entry one index up, from the end down
                                                    // to the insertion index, so nothing is overwritten
                                                    // before it has moved. With mSize 5 and index 2 this
                                                    // copies 4 to 5, 3 to 4 and 2 to 3, and slot 2 then
                                                    // receives the new item. Placeholder slots are
                                                    // copied as placeholders.
                                                    if (mItems.containsKey(i - 1))
                                                    {
                                                        ItemInfo itemInfo = mItems.get(i - 1);

                                                        if (itemInfo != null)
                                                        {
                                                            mItems.put(i, itemInfo);
                                                        }
                                                        else
                                                        {
                                                            mItems.put(i, null);
                                                        }
                                                    }
                                                }

                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                Log.v(TAG, "Runnable " + this.hashCode() + " adding item to cache " +
                                           AsyncCache.this.hashCode() + ".");
                            }

                            synchronized (mItems)
                            {
                                mItems.put(index, new ItemInfo(item));
                                // The size grows by one whether the item was appended or sorted
                                // into the middle.
                                ++mSize;
                            }

                            // Observers hear of the item first. purgeItems, which runs inside
                            // notifyItemsAdded, may then trim the cache.
                            notifyItemsAdded(index, 1);
                        }
                    }
                };

                // Dispatch is forced while the cache is not ready, so an added item does not sit
                // in the queue waiting for readiness.
                runOnUiThread(runnable, isReady() == false);

                status = true;
            }
            else
            {
                Log.i(TAG, "Metadata record filtered from addItem(), ignored.");
            }
        }

        return (status);
    }

    /**
     * Adjusts the priority that Fetchers are started in.  Call after the fetch range has changed
     * to give where the user is currently viewing on the screen the highest priority.
     */
    protected void adjustFetchPriority()
    {
        // Nothing is reordered or canceled until a priority range has been set.
        if (mPriorityFetchRange.isValid())
        {
            // The row count of the priority range is passed to the overlap and range tests below
            // as their second argument.
            final int fetchFuzz = mPriorityFetchRange.getMaxRows();

            if (mDataFetchers.size() > 0)
            {
                synchronized (mDataFetchers)
                {
                    // Number of fetchers already moved to the head of the queue. The loop stops
                    // before reaching them.
                    int priorityCount = 0;

                    // Check DataFetchers beyond any that are currently within the priority range.
                    for (int i = mDataFetchers.size() - 1; i > priorityCount; --i)
                    {
                        DataFetcher fetcher = (DataFetcher) mDataFetchers.get(i);

                        // If the DataFetcher has not yet started and it overlaps the new
                        // priority range, then move it to the head of the queue.
                        if (fetcher.getFetchRange().overlapsRange(mPriorityFetchRange, fetchFuzz) &&
                            (fetcher.isStarted() == false))
                        {
                            Log.i(TAG, "Moving DataFetcher " + fetcher.hashCode() +
                                       ": range " + fetcher.getFetchRange().getStartIndex() + "-" +
                                       fetcher.getFetchRange().getEndIndex() +
                                       " to front of queue.");

                            // Move this fetcher to the front of the queue.
                            mDataFetchers.addFirst(mDataFetchers.remove(i));

                            // Moving the element at i to the head shifts every element before it
                            // one place back, so the element that was at i - 1 now sits at i.
                            ++priorityCount;

                            if (i > priorityCount)
                            {
                                // Holding i in place makes the loop examine that shifted element
                                // next instead of skipping it.
                                ++i;
                            }
                        }
                        else
                        {
                            // Every other fetcher in the scanned part of the queue that does not
                            // overlap the priority range is canceled, once. Canceling does not
                            // remove it from the queue here.
                            if ((fetcher.isCanceled() == false) &&
                                (fetcher.getFetchRange().overlapsRange(mPriorityFetchRange, fetchFuzz) == false))
                            {
                                Log.w(TAG, "Canceling DataFetcher " + fetcher.hashCode() +
                                           ": range " + fetcher.getFetchRange().getStartIndex() +
                                           "-" + fetcher.getFetchRange().getEndIndex() +
                                           " outside priority range " +
                                           mPriorityFetchRange.getStartIndex() + "-" +
                                           mPriorityFetchRange.getEndIndex() + ".");
                                fetcher.cancel();
                            }
                        }
                    }
                }
            }

            if (mBitmapFetchers.size() > 0)
            {
                synchronized (mBitmapFetchers)
                {
                    // Bitmap fetchers are scanned from the tail down to index 0. Those outside the
                    // priority range are canceled, and the rest keep their queued order.
                    for (int i = mBitmapFetchers.size() - 1; i >= 0; --i)
                    {
                        BitmapFetcher fetcher = (BitmapFetcher) mBitmapFetchers.get(i);

                        // If this request is outside the priority range, cancel it.
                        if (mPriorityFetchRange.isInRange(fetcher.getIndex(), fetchFuzz) == false)
                        {
                            Log.w(TAG, "Canceling BitmapFetcher " + fetcher.hashCode() +
                                       ": index " + fetcher.getIndex() + " outside priority range " +
                                       mPriorityFetchRange.getStartIndex() + "-" +
                                       mPriorityFetchRange.getEndIndex() + ".");
                            fetcher.cancel();
                        }
                    }
                }
            }
        }
    }

    /**
     * Notifies the cache that a Bitmap has been accessed.
     * This information is used to purge old Bitmaps.
     * @param index Index of the item that was accessed.
     */
    protected void bitmapAccessed(int index)
    {
        synchronized (mLastBitmapAccessed)
        {
            // index is an int, so indexOf boxes it to search by value. remove(accessIndex) removes
            // by position and returns the element, which then goes to the head.
            int accessIndex = mLastBitmapAccessed.indexOf(index);

            if (accessIndex >= 0)
            {
                mLastBitmapAccessed.addFirst(mLastBitmapAccessed.remove(accessIndex));
            }
            else
            {
                mLastBitmapAccessed.addFirst(index);
            }
        }
    }

    /**
     * Checks an item to determine if it should be added to the cache.
     * Several implementations can return false for this, including metadata records.
     * @param obj Item to check.
     * @return true if the item should be stored in the cache; false if not.
     */
    abstract public boolean canAddItem(T obj);

    /**
     * Cancels all queued BitmapFetchers.
     * @param mayInterruptIfRunning true to interrupt currently running requests;
     *                              false to allow them to finish.
     */
    protected void cancelBitmapFetchers(boolean mayInterruptIfRunning)
    {
        // The queue is emptied and the active count zeroed at once, without waiting for callbacks
        // from fetchers that keep running. removeFetcher then finds nothing for those fetchers,
        // and its zero check keeps the count from going negative.
        synchronized (mBitmapFetchers)
        {
            for (final BitmapFetcher fetcher : (LinkedList<BitmapFetcher>)mBitmapFetchers)
            {
                Log.w(TAG, "BitmapFetcher " + fetcher.hashCode() + " canceling.");
                fetcher.cancel(mayInterruptIfRunning);
            }

            mBitmapFetchers.clear();
            mActiveBitmapFetchers = 0;
        }
    }

    /**
     * Cancels all currently queued Fetchers other than DataFetchers and BitmapFetchers.
     * @param mayInterruptIfRunning true to interrupt currently running requests;
     *                              false to allow them to finish.
     */
    protected void cancelCommandFetchers(boolean mayInterruptIfRunning)
    {
        // Same emptying and reset as for bitmap fetchers.
        synchronized (mCommandFetchers)
        {
            for (final Fetcher fetcher : (LinkedList<Fetcher>)mCommandFetchers)
            {
                Log.w(TAG, "Fetcher " + fetcher.hashCode() + " canceling.");
                fetcher.cancel(mayInterruptIfRunning);
            }

            mCommandFetchers.clear();
            mActiveCommandFetchers = 0;
        }
    }

    /**
     * Cancels all queued DataFetchers.
     * @param mayInterruptIfRunning true to interrupt currently running requests;
     *                              false to allow them to finish.
     */
    protected void cancelDataFetchers(boolean mayInterruptIfRunning)
    {
        // Same emptying and reset as for bitmap fetchers.
        synchronized (mDataFetchers)
        {
            for (final DataFetcher fetcher : (LinkedList<DataFetcher>)mDataFetchers)
            {
                Log.w(TAG, "DataFetcher " + fetcher.hashCode() + " canceling.");
                fetcher.cancel(mayInterruptIfRunning);
            }

            mDataFetchers.clear();
            mActiveDataFetchers = 0;
        }
    }

    /**
     * Cancels all currently queued Fetchers.
     * @param mayInterruptIfRunning true to interrupt currently running requests;
     *                              false to allow them to finish.
     */
    public void cancelFetchers(boolean mayInterruptIfRunning)
    {
        cancelCommandFetchers(mayInterruptIfRunning);
        cancelDataFetchers(mayInterruptIfRunning);
        cancelBitmapFetchers(mayInterruptIfRunning);
    }

    /**
     * Clears the cache.
     */
    public void clear()
    {
        // Passing 0 leaves the size unknown.
        clear(0);
    }

    /**
     * Clears the cache, and optionally resets the cache back to an indeterminate size.
     * @param newCacheSize 0 if the cache size is unknown; > 0 if the cache size is being reset to
     *                     a fixed number.
     */
    public void clear(final int newCacheSize)
    {
        // Fetchers are canceled and fetching is suspended before the Runnable runs, so nothing
        // refills the cache between this call and the UI-thread step. addFetcher drops any fetcher
        // offered in that window.
        cancelFetchers(false);
        mFetchingSuspended = true;

        // Run this on the UI thread.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                int oldSize = mSize;

                if (mSize > 0)
                {
                	Log.v(TAG, "Runnable " + this.hashCode() + " clearing cache " +
                               AsyncCache.this.hashCode() + ".");
                    mItems.clear();
                    mLastItemAccessed.clear();
                }

                // Only one event is sent. A size change is sent when the size differs; otherwise
                // onCleared is sent if there was anything to clear. Clearing an empty cache to
                // size 0 notifies nobody.
                if (newCacheSize != oldSize)
                {
                    Log.i(TAG, "Runnable " + this.hashCode() + " changing cache " +
                               AsyncCache.this.hashCode() + " size from " +
                               oldSize + " to " + newCacheSize + ".");
                    mSize = newCacheSize;
                }

                // Fetching resumes before observers are notified, so a requery they make from the
                // callback can queue fetchers.
                mFetchingSuspended = false;

                // If the cache size changed, notify observers and let them execute a requery
                // of the data.
                if (newCacheSize != oldSize)
                {
                    notifySizeChanged(oldSize, newCacheSize);
	            }
                else
                {
                    if (oldSize > 0)
                    {
                        // Otherwise, notify them that the cache has been cleared.
                        notifyCleared();
                    }
                }
            }
        });
    }

    /**
     * Removes one or more items from the cache starting at a specified index.
     * @param index Index of the first item to clear.
     * @param count Number of items to clear.
     * @param newCacheSize New number of items in the cache.
     */
    public void clearFrom(final int index, final int count, final int newCacheSize)
    {
        // Removing the keys makes the items unrequested, so the next getItem on them fetches
        // again.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                int oldSize = mSize;

                if (mSize > 0)
                {
                    if (index < mSize)
	                {
	                    Log.v(TAG, "Runnable " + this.hashCode() + " clearing " + count +
                                   " item(s) at index " + index + " of cache " +
                                   AsyncCache.this.hashCode() + ".");

                        // The loop may run past mSize, and missing keys are ignored. For index 10
                        // and count 5, keys 10 through 14 are removed.
                        for (int i = index; i < index + count; ++i)
						{
                            mItems.remove(i);
						}
	                }
                }

                if (newCacheSize != oldSize)
                {
                    Log.i(TAG, "Runnable " + this.hashCode() + " changing cache " +
                               AsyncCache.this.hashCode() + " size from " +
                               oldSize + " to " + newCacheSize + ".");
                    mSize = newCacheSize;
                }

                if (newCacheSize != oldSize)
                {
                    notifySizeChanged(oldSize, newCacheSize);
	            }

                // Observers get an update for the cleared span only when it starts inside the old
                // size.
                if (index < oldSize)
                {
                    notifyItemsUpdated(index, count);
                }
            }
        });
    }

    /**
     * Closes the cache, cancels all of its queued Fetchers, and removes all of the listeners.
     */
    public void close()
    {
        // On the UI thread, clear notifies the current observers before they are removed. From
        // another thread its step is queued, and by the time it runs the observers are already
        // gone.
        clear();

        // Remove all of the observers from the cache.
        mObservers.clear();
    }

    /**
     * Continues processing Fetchers.
     * This method is called when a new Fetcher is queued up or after a Fetcher finishes.
     */
    protected void continueFetching()
    {
        // Order of work: command fetchers first, then data fetchers only while no command fetcher
        // is active, then bitmap fetchers only when no DataFetcher is waiting or active.
        if (mFetchingSuspended == false)
        {
        	// If there are Fetchers queued besides DataFetchers and BitmapFetchers that have not
            // been started, start those before anything else.
            if ((mCommandFetchers.size() > mActiveCommandFetchers))
            {
                // Reached only when some command fetcher is unstarted. While started ones are
                // running and none is waiting, the else branch is taken but starts nothing because
                // the active count is non-zero.
                synchronized (mCommandFetchers)
                {
                    // Start fetchers until either we've started them all or the allowed maximum
                    // of active fetchers has been reached.
                    for (int i = 0;
                         (i < mCommandFetchers.size()) &&
                         (mActiveCommandFetchers < mMaxActiveCommandFetchers); ++i)
                    {
                        Fetcher fetcher = (Fetcher) mCommandFetchers.get(i);

                        // Never re-run Fetchers that have already been started.
                        if (fetcher.isStarted() == false)
                        {
                            Log.v(TAG, "Cache " + this.hashCode() + " starting Fetcher " +
                                       fetcher.hashCode() + ".");

                            // Command fetchers get Thread.MAX_PRIORITY. Data and bitmap fetchers
                            // get their own fields, which default to 9.
                            fetcher.setPriority(Thread.MAX_PRIORITY);
                            fetcher.start();

                            ++mActiveCommandFetchers;
                        }
                    }
                }
            }
            else
            {
                // We don't start data or bitmap fetchers until no command fetchers are active.
                // We also re-adjust their priorities based on where the user is browsing at
                // this time.
                if (mActiveCommandFetchers == 0)
                {
                    // Reordering happens on every pass, so the head of the queue follows the
                    // latest priority range before fetchers are started from it.
                    adjustFetchPriority();

                    if (mDataFetchers.size() > mActiveDataFetchers)
                    {
                        // With data loading disabled, unstarted DataFetchers stay queued and this
                        // pass starts nothing.
                        if (mDataLoadEnabled == true)
                        {
                            synchronized (mDataFetchers)
                            {
                                // Start DataFetchers in priority order as defined by adjustFetchPriority().
                                for (int i = 0;
                                     (i < mDataFetchers.size()) &&
                                     (mActiveDataFetchers < mMaxActiveDataFetchers); ++i)
                                {
                                    DataFetcher fetcher = (DataFetcher) mDataFetchers.get(i);

	                                if (fetcher.isStarted() == false)
	                                {
                                        Log.v(TAG, "Cache " + this.hashCode() +
                                                   " starting DataFetcher " +
		                                           fetcher.hashCode() + ", range " +
		                                           fetcher.getFetchRange().getStartIndex() +
                                                   "-" + fetcher.getFetchRange().getEndIndex() +
                                                   ".");

		                                fetcher.setPriority(mDataThreadPriority);
		                                fetcher.start();

		                                ++mActiveDataFetchers;
	                                }
                                }
                            }
                        }
                    }
                    else
                    {
                        // We don't start BitmapFetchers until all DataFetchers have finished.
                        // BitmapFetchers are queued up in the order in which they were discovered.
                        if ((mActiveDataFetchers == 0) && (mBitmapFetchers.size() > mActiveBitmapFetchers) &&
                            (mBitmapLoadEnabled == true))
                        {
                            // The cap here is mMaxActiveBitmapFetchers, which setFetchPriority
                            // ties to the row count of the priority range.
                            synchronized (mBitmapFetchers)
                            {
                                // Start BitmapFetchers in the order in which they were queued up.
                                for (int i = 0;
                                     (i < mBitmapFetchers.size()) &&
                                     (mActiveBitmapFetchers < mMaxActiveBitmapFetchers); ++i)
                                {
                                    BitmapFetcher fetcher = (BitmapFetcher) mBitmapFetchers.get(i);

                                    if (fetcher.isStarted() == false)
                                    {
                                        Log.v(TAG, "Cache " + this.hashCode() +
                                                   " starting BitmapFetcher " +
                                                   fetcher.hashCode() + ", index " +
                                                   fetcher.getIndex() + ".");

                                        fetcher.setPriority(mBitmapThreadPriority);
                                        fetcher.start();

                                        ++mActiveBitmapFetchers;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates and returns a new DataFetcher object.
     * @param range FetchRange object that specifies which records should be
     *              returned by the new object.
     * @return a new DataFetcher that will return items within the specified range.
     */
    abstract protected DataFetcher createDataFetcher(FetchRange range);

    /**
     * Creates and returns a new Initializer object.
     * @return a new Initializer object, or null if the subclass method does not need to
     *         query the data source for the number of items it contains.
     */
    abstract protected Initializer createInitializer();

    /**
     * Deletes a single item from the cache.
     * This method should only be called after the item has been deleted from the underlying data
     * source.
     * @param index Index of item to delete.
     */
    public void deleteItem(final int index)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Log.v(TAG, "Runnable " + this.hashCode() + " deleting item in cache " +
                           AsyncCache.this.hashCode() + ", index " + index + ".");

                if (mItems.containsKey(index))
                {
                    ItemInfo info = mItems.remove(index);

                    // Shift all items after this index down one.
                    for (int i = index + 1; i < mSize; ++i)
                    {
                        if (mItems.containsKey(i))
                        {
                            ItemInfo shiftedInfo = mItems.get(i);
                            mItems.put(i - 1, shiftedInfo);
                            mItems.remove(i);
                        }
                    }

                    --mSize;

                    notifySizeChanged(mSize + 1, mSize);
                    notifyItemDeleted(index, (info != null) ? info.getItem() : null);
                }
            }
        });
    }

    /**
     * Finds a range of item records suitable for sending to a DataFetcher.
     * The method starts with the specified index and finds the largest range possible to send
     * to a DataFetcher without reaching an item that is already cached or is waiting to be fetched.
     * @param index Index of the record to start with.
     * @param maxRange Largest range to return.
     * @return a new FetchRange object if the initial record is neither cached nor being fetched;
     *         null otherwise.
     */
    protected FetchRange findFetchRange(int index, int maxRange)
    {
        // Returns null when index is at or past mSize, or is already cached or being fetched.
        // Otherwise the range grows forward from index, then backward, stopping at any cached or
        // fetching item, and holds at most maxRange items. With maxRange 10, mSize 100 and nothing
        // cached, index 15 gives 15-24. Index 95 gives 90-99, because the forward pass stops at 99
        // and the backward pass fills the rest of the page.
        FetchRange fetchRange = null;
        int rangeStart = 0;
        int rangeEnd = 0;

        // Make sure that the initial record has not been sent out to a DataFetcher.
        if ((index < mSize) && (isItemCached(index) == false) &&
            (isItemFetching(index) == false))
        {
            rangeEnd = index;

            // Find records further into the cache that have not been sent out to a DataFetcher.
            // Up to the max range count can be specified.
            for (int i = index + 1;
                 (isItemCached(i) == false) &&
                 (isItemFetching(i) == false) &&
                 ((i - index) < maxRange) &&
                 (i < mSize);
                 ++i)
            {
                rangeEnd = i;
            }

            // Find records ahead of the initial record that have not been sent out to a DataFetcher.
            rangeStart = index;

            // The backward pass is bounded by rangeEnd, so the total length stays within maxRange.
            // At i = -1 the map lookups run before the i >= 0 test and simply find no key.
            for (int i = index;
                 (isItemCached(i) == false) &&
                 (isItemFetching(i) == false) &&
                 ((rangeEnd - i) < maxRange) &&
                 (i >= 0);
                 --i)
            {
                rangeStart = i;
            }

            // FetchRange takes a start and a count, so 15-24 becomes (15, 10).
            fetchRange = new FetchRange(rangeStart,
                                        (rangeEnd - rangeStart) + 1);
        }

        return (fetchRange);
    }

    /**
     * Finds the first range of data records that has not been fetched yet.
     * @return a FetchRange object if a range was found; null if all records have
     *         either been fetched already or are waiting to be fetched.
     */
    protected FetchRange findUnfetchedRange()
    {
        // The search starts at the priority range start, so unfetched items before it are not
        // found. The first index with a null value ends the search, whether its key is missing or
        // is a placeholder. For a placeholder, findFetchRange returns null, and so does this
        // method.
        FetchRange fetchRange = null;
        int i = 0;

        // Start looking at the point where the user is currently browsing.
        if (mPriorityFetchRange.isValid())
        {
            i = mPriorityFetchRange.getStartIndex();
        }

        // Find the first unfetched range of records.
        for ( ; i < getSize(); ++i)
        {
            if (mItems.get(i) == null)
            {
                fetchRange = findFetchRange(i, getPageSize());
                break;
            }
        }

        return (fetchRange);
    }

    /**
     * Returns a new BitmapFetcher if the Bitmap at the specified index is not cached in memory.
     * Note that these methods may be run in the UI thread, and should not make a call that
     * either fetches data and waits for it to return.
     * @param index Index of the Bitmap to return.
     * @return a new BitmapFetcher object if the Bitmap is not cached; null if it is cached.
     */
    public BitmapFetcher getBitmapFetcherSync(int index)
    {
        // Unlike getItemBitmap, this neither checks mBitmapLoadEnabled nor queues anything. It
        // returns the fetcher for the caller to queue and calls the subclass key and URI methods
        // on the calling thread.
        Log.v(TAG, "getBitmapFetcherSync index: " + index);

        BitmapFetcher fetcher = null;
        bitmapAccessed(index);

        ItemInfo info = mItems.get(index);

        if (info != null)
        {
            if (mBitmapCache != null)
            {
                String key = info.getBitmapKey();

                // If we haven't retrieved the Bitmap key for this item already, we haven't yet
                // considered whether or not we need to fetch it. Trigger the possible load of the
                // Bitmap.
                if (key != null)
                {
                    // If the Bitmap hasn't been requested yet, create and return a new
                    // BitmapFetcher to do so.
                    if (key.length() > 0)
                    {
                        // Check to see if we can load the Bitmap from the cache.
                        Object bitmap = mBitmapCache.getBitmap(key);

                        // A known key whose Bitmap is not in memory yields a new fetcher on every
                        // call. The caller decides whether to queue it.
                        String uri = info.getBitmapUri();

                        // If the cache returned null, then fetch the Bitmap from the URI.
                        if ((bitmap == null) &&
                            (uri != null) && (uri.length() > 0))
                        {
                            Log.v(TAG, "getBitmapFetcherSync createBitmapFetcher uri: " + uri);
                            fetcher = mBitmapCache.createBitmapFetcher(key, uri, index);
                            Log.v(TAG, "getBitmapFetcherSync bitmapfetcher : " + fetcher);
                        }
                    }
                }
                else
                {
                    // The key is set to empty before the subclass calls, so the lookup is not
                    // repeated, even when those calls return null and the key stays empty.
                    Log.v(TAG, "getBitmapFetcherSync bitmapkey is null for given item...");

                    // Prevent this method from being called more than once by setting the
                    // bitmapKey to an empty string.
                    info.setBitmapKey("");

                    // Call the subclass method to get the key and URI for this data.
                    String uri = getBitmapUri((T) info.getItem(),
                                              mBitmapCache.getBitmapWidth(),
                                              mBitmapCache.getBitmapHeight());
                    key = getBitmapKey((T) info.getItem());

                    Log.v(TAG, "getBitmapFetcherSync new uri: " + uri + " new bitmapKey: " + key);

                    if ((uri != null) && (key != null))
                    {
                        mItems.get(index).setBitmapKey(key);
                        mItems.get(index).setBitmapUri(uri);

                        // When the Bitmap is already in memory, observers are told at once and no
                        // fetcher is returned.
                        if (mBitmapCache.getBitmap(key) != null)
                        {
                            notifyBitmapLoaded(index);
                        }
                        else
                        {
                            fetcher = mBitmapCache.createBitmapFetcher(key, uri, index);
                            Log.v(TAG, "getBitmapFetcherSync bitmapfetcher : " + fetcher);
                        }
                    }
                }
            }
            else
            {
                Log.v(TAG, "getBitmapFetcherSync bitmap cache is not ready...");
            }
        }
        else
        {
            Log.v(TAG, "getBitmapFetcherSync item info is not cached...");
        }

        return (fetcher);
    }

    /**
     * Subclasses must implement this method to produce a unique String for storing a Bitmap
     * this item's data.
     * Note that these methods may be run in the UI thread, and should not make a call that
     * either fetches data and waits for it to return.
     * @param item Data item to generate the key for.
     * @return a unique String for storing a Bitmap for this item's data.
     */
    abstract protected String getBitmapKey(T item);

    /**
     * Subclasses must implement this method to produce a URI that can be used to fetch a Bitmap for
     * this item's data.
     * Note that these methods may be run in the UI thread, and should not make a call that
     * either fetches data and waits for it to return.
     * @param item Data item to generate the URI for.
     * @param bitmapWidth Width of the Bitmap in pixels.
     * @param bitmapHeight Height of the Bitmap in pixels.
     * @return a String containing the URI used to fetch the Bitmap.
     */
    abstract protected String getBitmapUri(T item, int bitmapWidth, int bitmapHeight);

    /**
     * Fetches an item from the cache or queues up a DataFetcher to fetch it.
     * @param index Index of this item in the cache. If the item has not been fetched yet, a
     *        range of up to one page of neighbouring unfetched items is fetched with it.
     * @return an Object if the item is cached; null if it is not.
     * Note: getItem() should not be called from multiple threads at once. Only call it from the UI thread.
     */
    public Object getItem(int index)
    {
        // Returns null both while the item is being fetched and when a fetch has just been queued.
        // With data loading disabled no fetcher is created and the slot stays unrequested, so a
        // later call tries again.
        Object item = null;

        // Make sure that this record has been fetched or is waiting to be fetched.
        FetchRange fetchRange;
        fetchRange = findFetchRange(index, mPageSize);

        if (fetchRange != null)
        {
            if (mDataLoadEnabled)
            {
                // Call the subclass method to return a new DataFetcher to fetch the requested range.
                DataFetcher dataFetcher = createDataFetcher(fetchRange);

                if (dataFetcher != null)
                {
                    // addFetcher marks the whole range as fetching. Later calls for any index in
                    // it return null without queuing another DataFetcher.
                    addFetcher(dataFetcher);
                }
            }
        }
        else
        {
            if (!isItemFetching(index))
            {
		        // Only reads of cached items count as accesses for purgeItems.
		        itemAccessed(index);
		        item = mItems.get(index).getItem();
	        }
        }

        return (item);
    }

    /**
     * Returns the Bitmap at the specified index.
     * If the Bitmap is not cached in memory, a BitmapFetcher will be queued up to fetch it.
     * @param index Index of the Bitmap to return.
     * @return a Bitmap object if the Bitmap is cached in memory; null if it is not.
     */
    public Object getItemBitmap(final int index)
    {
        // The ItemInfo key follows a three-state rule. Null means the key has not been looked up.
        // Empty means a lookup was started or gave no result. Any other value is the key of the
        // Bitmap in mBitmapCache.
        Object bitmap = null;

        bitmapAccessed(index);

        final ItemInfo info = mItems.get(index);

        if (info != null)
        {
            if (mBitmapCache != null)
            {
                String key = info.getBitmapKey();

                // If we haven't retrieved the Bitmap key for this item already, we haven't yet
                // considered whether or not we need to fetch it. Trigger the possible load of the
                // Bitmap.
                if (key != null)
                {
                    // If the Bitmap hasn't been requested yet, queue up a new
                    // BitmapFetcher to do so.
                    if (key.length() > 0)
                    {
                        // Check to see if we can load the Bitmap from the cache.
                        bitmap = mBitmapCache.getBitmap(key);

                        String uri = info.getBitmapUri();

                        // If the cache returned null, then fetch the Bitmap from the URI.
                        if ((bitmap == null) &&
                            (uri != null) && (uri.length() > 0))
                        {
                            // A non-empty key whose Bitmap is not in memory queues a new
                            // BitmapFetcher on each call for as long as the Bitmap stays missing.
                            BitmapFetcher bitmapFetcher = mBitmapCache.createBitmapFetcher(key, uri, index);

                            if (bitmapFetcher != null)
                            {
                                addFetcher(bitmapFetcher);
                            }
                        }
                    }
                }
                else
                {
			        // With bitmap loading disabled the key stays null, so the lookup happens on a
			        // later call once loading is enabled again.
			        if (mBitmapLoadEnabled == true)
			        {
			            // Prevent this method from being called more than once by setting the
				        // bitmapKey to an empty string.
			            info.setBitmapKey("");

				        // Create and queue up a Fetcher that will call getBitmapKey() and
				        // getBitmapUri() to retrieve the necessary information.
			            addFetcher(new Fetcher()
				        {
					        // This Fetcher is neither a DataFetcher nor a BitmapFetcher. It is
					        // therefore queued as a command fetcher at Thread.MAX_PRIORITY and
					        // starts ahead of data and bitmap fetchers that have not started yet.
					        protected void fetch()
					        {
					            // Call the subclass method to get the key and URI for this data.
					            String uri = getBitmapUri((T) info.getItem(),
						                                  mBitmapCache.getBitmapWidth(),
						                                  mBitmapCache.getBitmapHeight());
						        String key = getBitmapKey((T) info.getItem());

					            // If either value is null, the key stays empty and this item's
					            // Bitmap is not looked up again.
					            if ((uri != null) && (key != null))
						        {
						            info.setBitmapKey(key);
							        info.setBitmapUri(uri);

						            if (mBitmapCache.getBitmap(key) != null)
							        {
								        notifyBitmapLoaded(index);
							        }
							        else
							        {
							            BitmapFetcher bitmapFetcher;
							            bitmapFetcher = mBitmapCache.createBitmapFetcher(key, uri, index);

								        if (bitmapFetcher != null)
								        {
								            addFetcher(bitmapFetcher);
								        }
							        }
						        }
						    }
					    });
                    }
                }
            }
            else
            {
                Log.e(TAG, "Cache " + this.hashCode() + " bitmaps: no bitmap cache defined.");
            }
        }

        return (bitmap);
    }

    /**
     * Returns the Bitmap at the specified index synchronously.
     * No Fetcher is queued; if the Bitmap is not cached in memory, null is returned.
     * @param index Index of the Bitmap to return.
     * @return a Bitmap object if the Bitmap is cached in memory; null if it is not.
     */
    public Object getItemBitmapSync(int index)
    {
        // Never queues a fetcher. When loading is enabled and the key is unknown, the subclass key
        // and URI methods run on the calling thread and only the in-memory Bitmap cache is
        // consulted.
        Object bitmap = null;
        Log.v(TAG, "getItemBitmapSync index: " + index);
        bitmapAccessed(index);

        ItemInfo info = mItems.get(index);

        if (info != null)
        {
            if (mBitmapCache != null)
            {
                String key = info.getBitmapKey();

                // If we haven't retrieved the Bitmap key for this item already, we haven't yet
                // considered whether or not we need to fetch it.
                if (key != null)
                {
                    // An empty key means the Bitmap has already been considered without result.
                    if (key.length() > 0)
                    {
                        bitmap = mBitmapCache.getBitmap(key);
                    }
                }
                else
                {
                    if (mBitmapLoadEnabled)
                    {
                        // Prevent this method from being called more than once by setting the
                        // bitmapKey to an empty string.
                        info.setBitmapKey("");

                        // Call the subclass method to get the key and URI for this data.
                        String uri = getBitmapUri((T) info.getItem(),
                                mBitmapCache.getBitmapWidth(),
                                mBitmapCache.getBitmapHeight());

                        key = getBitmapKey((T) info.getItem());

                        if ((uri != null) && (key != null))
                        {
                            mItems.get(index).setBitmapKey(key);
                            mItems.get(index).setBitmapUri(uri);

                            bitmap = mBitmapCache.getBitmap(key);
                        }
                    }
                }
            }
            else
            {
                Log.e(TAG, "getItemBitmapSync Cache " + this.hashCode() + " bitmaps: no bitmap cache defined.");
            }
        }

        Log.v(TAG, "getItemBitmapSync bipbop: " + bitmap);
        return (bitmap);
    }

    /**
     * Returns a unique ID for an item.
     * By default, this simply returns the index for the item.
     * @param index Index of theItem to return the unique ID for.
     * @return a long with a unique ID for the item.
     */
    public long getItemID(int index)
    {
        // The default ties the ID to the position, so deleteItem and a sorted addItem change the
        // IDs of items that shift.
        return (index);
    }

    /**
     * Returns the maximum number of items to store in memory.
     * @return the maximum number of items to store in memory.
     */
    public int getMaxCachedItems()
    {
        return (mMaxCachedItems);
    }

    public Set getObservers()
    {
        return(mObservers);
    }

    /**
     * Returns the default fetch page size.
     * @return the default fetch page size.
     */
    public int getPageSize()
    {
        return (mPageSize);
    }

    /**
     * Returns the size of the cache.
     * May be approximate if the underlying data source is changing.
     * @return 0 if the size is unknown or > 0 if the size is known.
     */
    public int getSize()
    {
        // The declared size, not the number of stored entries. 0 means unknown.
        return(mSize);
    }

    /**
     * Populates the cache with data.
     */
    public void init()
    {
        // Mark the cache as not ready until initialization completes.
        setReady(false);

        // Get the Initializer from the subclass.
        Initializer initializer = createInitializer();

        // If the subclass did not create an Initializer, then it is ready.
        if (initializer != null)
        {
            // The Initializer goes into the command queue, so it starts before any data or bitmap
            // fetcher. onFetcherDone applies the size it reports.
            addFetcher(initializer);
        }
        else
        {
            // Without an Initializer, clearing and signalling readiness run as one UI-thread task.
            // This task forces dispatch, because readiness was just cleared. Once it runs, clear's
            // own Runnable runs inline because it is already on the UI thread.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    clear();
                    // With mWaitUntilNotEmpty set and a size of 0, this does not signal readiness.
                    ready();
                }
            }, true);
        }
    }

    /**
     * Initializes the cache from a Collection.
     * @param source Collection to copy objects from.
     */
    public void init(final Collection source)
    {
        // Dispatch is forced, so this runs even while the cache is not ready.
        runOnUiThread(new Runnable()
        {
            int i = 0;

            public void run()
            {
                Log.v(TAG, "Runnable " + this.hashCode() + " initializing cache " +
                           AsyncCache.this.hashCode() + " from Collection.");
                // Readiness is dropped while the contents are replaced, which suppresses
                // notifications raised during the swap. wasReady decides which events follow.
                Boolean wasReady = setReady(false);
                i = 0;
                int oldCacheSize = getSize();

                // If the cache has data in it, then clear it.
                if (oldCacheSize > 0)
                {
                    mItems.clear();
                    mLastItemAccessed.clear();
                }

                synchronized (mItems)
                {
                    mItems.clear();

                    // Add the contents of the Collection to the Cache.
                    Iterator iterator = source.iterator();
                    i = 0;

                    while (iterator.hasNext())
                    {
                        Object dataObj = iterator.next();

                        // Only items accepted by the filter are stored.
                        if (canAddItem((T) dataObj))
                        {
                            // Accepted items are stored at consecutive indices, so filtered items
                            // leave no gaps. Ten source items with three rejected give indices 0-6
                            // and a size of 7.
                            mItems.put(i++, new ItemInfo(dataObj));
                        }
                    }
                }

                mSize = i;

                // A cache that was not ready sends only onReady, and only if notifyReady's size
                // rule allows it. A ready cache gets a size change if the count differs, plus an
                // update covering all items.
                if (wasReady == false)
                {
                    ready();
                }
                else
                {
                    setReady(true);

                    // If the set size of the cache changed, then
                    // notify listeners and let them re-fetch the cache size.
                    if (oldCacheSize != mSize)
                    {
                        notifySizeChanged(oldCacheSize, mSize);
                    }

                    if (mSize > 0)
                    {
                        notifyItemsUpdated(0, mSize);
                    }
                }
            }
        }, true);
    }

    /**
     * Returns true if the specified item has been fetched.
     * @param index Index of this item to check.
     * @return true if the item has been fetched; false
     *         if it has not.
     */
    public boolean isItemCached(int index)
    {
        return(mItems.containsKey(index) && (mItems.get(index) != null));
    }

    /**
     * Returns true if the specified item is currently being fetched.
     * @param index Index of this item to check.
     * @return true if the item is currently being fetched; false
     *         if it is not.
     */
    public boolean isItemFetching(int index)
    {
        return(mItems.containsKey(index) && (mItems.get(index) == null));
    }

    public boolean isReady()
    {
        return mIsReady;
    }

    /**
     * Notifies the cache that an item has been accessed.
     * This information is used to purge old items.
     * @param index Index of the item that was accessed.
     */
    protected void itemAccessed(int index)
    {
        synchronized (mLastItemAccessed)
        {
            int accessIndex = mLastItemAccessed.indexOf(index);

            // An index already at the head is left in place, one elsewhere moves to the head, and
            // a new one is added there, so each index appears at most once.
            if (accessIndex > 0)
            {
                mLastItemAccessed.addFirst(mLastItemAccessed.remove(accessIndex));
            }
            else
            {
                if (accessIndex < 0)
                {
                    mLastItemAccessed.addFirst(index);
                }
            }
        }
    }

    protected void notifyBitmapLoaded(int index)
    {
        // Like most notifications here, this is dropped while the cache is not ready.
        if (isReady())
        {
	        Log.v(TAG, "Notifying bitmap loaded at index " + index + ".");
            ((CacheObserver)mObservers.proxy()).onBitmapLoaded(this, index);
        }
    }

    protected void notifyCleared()
    {
        if (isReady())
        {
	        Log.v(TAG, "Notifying cleared.");
            ((CacheObserver)mObservers.proxy()).onCleared(this);
        }
    }

    /**
     * Notifies observers of an error in one of the cache's Fetchers.
     * @param error Throwable object detailing the error.
     */
    protected void notifyError(Throwable error)
    {
        // Errors reach observers whether or not the cache is ready.
        Log.e(TAG, error.toString());
        ((CacheObserver)mObservers.proxy()).onError(this, error);
    }

    protected void notifyItemDeleted(int index, Object item)
    {
        if (isReady())
        {
	        Log.v(TAG, "Notifying item deleted at index " + index + ".");
            ((CacheObserver)mObservers.proxy()).onItemDeleted(this, index, item);
        }
    }

    protected void notifyItemsAdded(int index, int count)
    {
        // notifyReady runs first, so the first items can make the cache ready and this same event
        // can then reach observers.
        notifyReady();

        if (isReady())
        {
	        Log.v(TAG, "Notifying " + count + " items added at index " + index + ".");
            ((CacheObserver)mObservers.proxy()).onItemsAdded(this, index, count);
            // Purging runs after observers are told, and only once the cache is ready.
            purgeItems();
        }
    }

    protected void notifyItemsPurged(int index, int count)
    {
        if (isReady())
        {
	        Log.v(TAG, "Notifying " + count + " items purged at index " + index + ".");
            ((CacheObserver)mObservers.proxy()).onItemsPurged(this, index, count);
        }
    }

    protected void notifyItemsUpdated(int index, int count)
    {
        notifyReady();

        if (isReady())
        {
	        Log.v(TAG, "Notifying " + count + " items updated at index " + index + ".");

            for (int i = 0; i < mObservers.size(); ++i)
            {
                ((CacheObserver)mObservers.proxy()).onItemsUpdated(this, index, count);
            }

            purgeItems();
        }
    }

    protected void notifyReady()
    {
        // Readiness is signalled once. With mWaitUntilNotEmpty set, it waits for a positive size.
        // Later calls do nothing until setReady(false).
        if ((mIsReady == false) &&
            ((mWaitUntilNotEmpty == false) || (mSize > 0)))
        {
            mIsReady = true;
            Log.v(TAG, "Notifying ready. Initial size=" + mSize  + ".");
            ((CacheObserver)mObservers.proxy()).onReady(this);
        }
    }

    protected void notifySizeChanged(int oldCacheSize, int newCacheSize)
    {
        notifyReady();

        if (isReady())
        {
            Log.v(TAG, "Notifying size changed to " + newCacheSize + ".");
            ((CacheObserver)mObservers.proxy()).onSizeChanged(this, oldCacheSize, newCacheSize);
        }
    }

    /**
     * Handler for when a Fetcher is canceled.
     * @param source Fetcher object that was canceled.
     */
    public void onFetcherCanceled(Fetcher source)
    {
        Log.w(TAG, "Cache " + this.hashCode() + " received Fetcher " +
                   source.hashCode() + " canceled.");
        removeFetcher(source);

        if (source instanceof DataFetcher)
        {
            final FetchRange fetchRange = ((DataFetcher)source).getFetchRange();
            // Rows the fetcher reported as fetched are left as they are. The rest of the range has
            // its keys removed, so those items count as unrequested and can be fetched again. For
            // a range 20-29 with 4 rows fetched, keys 24 through 29 are removed.
            int clearIndex = fetchRange.getStartIndex() + fetchRange.getRowsFetched();
            int clearEnd = fetchRange.getEndIndex();

            Log.w(TAG, "Cache " + this.hashCode() + " clearing indices " +
                       clearIndex + "-" + clearEnd + ".");

            for (int i = clearIndex; i <= clearEnd; ++i)
            {
                mItems.remove(i);
            }
        }

        // Removing the fetcher freed a slot, so the next queued fetcher can start.
        continueFetching();
    }

    /**
     * Handler for when a Fetcher completes successfully.
     * @param source Fetcher object that completed.
     */
    public void onFetcherDone(Fetcher source)
    {
        Log.i(TAG, "onFetcherDone " + source.hashCode() + " done.");
        // The fetcher is dequeued and its active slot freed before continueFetching runs at the
        // end.
        removeFetcher(source);

        if (source instanceof BitmapFetcher)
        {
            notifyBitmapLoaded(((BitmapFetcher)source).getIndex());
        }
        else
        {
            if (source instanceof DataFetcher)
            {
            	// Store the fetched items on the UI thread.
                final DataFetcher dataFetcher = (DataFetcher)source;
                final FetchRange fetchRange = dataFetcher.getFetchRange();
	            
                if (fetchRange != null)
	            {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            Log.v(TAG, "onFetcherDone Runnable " + this.hashCode() +
                                       " setting item data for " +
                                       fetchRange.getRowsFetched() + " items at cache " +
                                       AsyncCache.this.hashCode() + ", index " +
                                       fetchRange.getStartIndex() + ".");
                            int i = fetchRange.getStartIndex();

                            // Store every row the Fetcher reported as fetched.
                            while (i < fetchRange.getStartIndex() + fetchRange.getRowsFetched())
                            {
                                // Rows are read from the fetcher by cache index. Indices of the
                                // range beyond getRowsFetched keep their null placeholders.
                                mItems.put(i, new ItemInfo(dataFetcher.getItem(i)));
                                ++i;
                            }

                            notifyItemsUpdated(fetchRange.getStartIndex(), fetchRange.getRowsFetched());

                            // If the number of items in the cache has changed, then update this object.
                            int cacheSize = dataFetcher.getNewCacheSize();

                            // A new size of 0 from the fetcher leaves mSize unchanged.
                            if ((cacheSize > 0) && (cacheSize != mSize))
                            {
                                int oldSize = mSize;
                                mSize = cacheSize;
                                notifySizeChanged(oldSize, cacheSize);
                            }
                        }
                    });
                }
            }
            else
            {
                // If the Fetcher was an Initializer, then set the cache size it reported.
	            if (source instanceof Initializer)
	            {
	                int cacheSize = ((Initializer)source).getSize();

                    // A reported size of 0 is ignored when the cache waits until it is not empty,
                    // so the cache stays not ready.
                    if ((cacheSize > 0) || (mWaitUntilNotEmpty == false))
	                {
	                    setSize(cacheSize);
	                }
	            }
            }
        }

        // Runs right away, possibly before the UI-thread Runnable has stored the rows.
        continueFetching();
    }

    /**
     * Handler for when a Fetcher reports an error.
     * @param source Fetcher object that reported the error.
     * @param throwable Throwable object describing the error.
     */
    public void onFetcherError(Fetcher source, Throwable throwable)
    {
        removeFetcher(source);

        if (source instanceof BitmapFetcher)
        {
            // An OutOfMemoryError while loading a Bitmap frees the Bitmap cache. Other bitmap
            // errors go unreported, while errors from other fetchers go to observers.
            if ((throwable instanceof OutOfMemoryError) && (mBitmapCache != null))
            {
                // If we got an OutOfMemoryError from a thread loading a Bitmap, then
                // purge the Bitmap cache.
                mBitmapCache.purgeBitmaps();
            }
        }
        else
        {
        	notifyError(throwable);
        }

        if (source instanceof DataFetcher)
        {
            final FetchRange fetchRange = ((DataFetcher)source).getFetchRange();

            // Rows of a failed fetch are never stored, so the whole range becomes unrequested.
            for (int i = fetchRange.getStartIndex(); i <= fetchRange.getEndIndex(); ++i)
            {
                mItems.remove(i);
            }
        }

        continueFetching();
    }

    /**
     * Purges the specified item in the cache.
     * This is useful for forcing an item to be re-fetched.
     * @param finalIndex Index of the item to purge.
     */
    public void purgeItem(final int finalIndex)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Log.v(TAG, "Runnable " + this.hashCode() + " purging item in cache " +
                           AsyncCache.this.hashCode() + ", index " + finalIndex + ".");

                // Removing the key, not nulling it, makes the item unrequested, so the next
                // getItem fetches it again. mSize is unchanged.
                if (mItems.containsKey(finalIndex) == true)
                {
                    mItems.remove(finalIndex);

                    notifyItemsPurged(finalIndex, 1);
                }
            }
        });
    }

    /**
     * Purges items based on how recently they have been accessed.
     */
    protected void purgeItems()
    {
        // If we're managing the purging of cached items and the number of items being
        // managed is greater than the maximum defined, then start purging in order of how the
        // the items have been accessed. Only purge items that are outside the fetch range.
        // There is no need to update the cache size after purging items because it has
        // not changed. The number of items stored in memory has changed.
        if ((mMaxCachedItems > 0) && (mMaxCachedItems < Integer.MAX_VALUE))
        {
            // The access list length decides whether to purge, but the loop below counts entries
            // in mItems, which also holds placeholders and items never read through getItem.
            int cacheSize = mLastItemAccessed.size();

            if (cacheSize > mMaxCachedItems)
            {
                synchronized (mLastItemAccessed)
                {
                    Log.w(TAG, "Cache is storing " + cacheSize + " items. " +
                               "Need to purge down to " + mMaxCachedItems + ".");
                    int purged = 0;

                    // Remove the items at the oldest end of the access list.
                    final ListIterator iterator = mLastItemAccessed.listIterator(cacheSize - 1);
                    // Puts the cursor after the last element, so previous() walks from the least
                    // recently accessed index toward the most recent.
                    iterator.next();
                    // With a limit of 50 and 60 entries in mItems, up to 10 indices are removed
                    // from the tail end, skipping any inside the priority range. If too many are
                    // in that range, fewer are purged.
                    int currentSize = mItems.size();

                    // Keep deleting items until we're at our limit. We do not purge items that
                    // are currently within the priority fetch range.
                    while (iterator.hasPrevious() && (currentSize - purged > mMaxCachedItems))
                    {
                        Integer accessIndex = (Integer)iterator.previous();

                        if ((mPriorityFetchRange != null) &&
                            (mPriorityFetchRange.isInRange(accessIndex) == false))
                        {
                            iterator.remove();
                            // accessIndex is an Integer, so this removes the map key. The removed
                            // item becomes unrequested and is fetched again on the next getItem.
                            mItems.remove(accessIndex);
                            ++purged;
                        }
                    }

                    Log.v(TAG, String.valueOf(purged) + " items purged.");
                }
            }
        }
    }

    /**
     * Notifies listeners that the cache is ready to use.
     * This method allows subclasses that don't return a size from the Initializer to connect to a
     * database or other service and then notify listeners that the cache is ready.
     */
    public void ready()
    {
        notifyReady();
    }

    /**
     * Runs the specified Runnable on the UI thread.
     * If this method is called from the UI thread, it will run the Runnable immediately.
     * @param runnable Runnable to execute on the UI thread.
     */
    protected void runOnUiThread(Runnable runnable)
    {
        runOnUiThread(runnable, false);
    }

    /**
     * Runs the specified Runnable on the UI thread.
     * If this method is called from the UI thread, it will run the Runnable immediately.
     * @param runnable Runnable to execute on the UI thread.
     * @param fromReady true to ignore the object's ready state.
     */
    protected void runOnUiThread(final Runnable runnable, boolean fromReady)
    {
        // If we're not on the UI thread, queue the Runnable; otherwise run it immediately.
        if (ThreadUtils.isOnUiThread() == false)
        {
            // A drain is posted only when this Runnable is the first in the queue and the cache is
            // ready, or when fromReady forces it. Runnables added before that drain runs go with
            // it. Runnables queued while not ready wait for a forced dispatch, which then runs the
            // whole queue in FIFO order.
            Log.v(TAG, "Queueing Runnable " + runnable.hashCode() + " to run on UI thread.");

            boolean first;

            synchronized(mUiThreadRunnables)
            {
                mUiThreadRunnables.add(runnable);
                first = (mUiThreadRunnables.size() == 1);
            }

            // If we're ready, then run the Runnables.
            if ((first && isReady()) || fromReady)
            {
                ThreadUtils.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
			            synchronized(mUiThreadRunnables)
	                    {
                            Iterator iterator = mUiThreadRunnables.iterator();

                            while (iterator.hasNext() == true)
                            {
                                Runnable runnable = (Runnable)iterator.next();
                                // Each Runnable is removed before it runs, and it runs under the
                                // queue lock. A Runnable that calls runOnUiThread is already on
                                // the UI thread, so that call runs inline instead of adding to the
                                // list being iterated.
                                iterator.remove();

                                Log.v(TAG, "Executing Runnable " + runnable.hashCode() + " on UI thread.");
                                runnable.run();
                            }
	                    }
                    }
                });
            }
        }
        else
        {
            Log.v(TAG, "Executing Runnable " + runnable.hashCode() + " directly, not on UI thread.");
            // On the UI thread the Runnable runs inline, ahead of any still queued, whatever the
            // ready state.
            runnable.run();
        }
    }

    /**
     * Enables or disables the loading of Bitmaps from a BitmapCache.
     * @param state true to enable Bitmap loading; false to disable it.
     */
    public void setBitmapLoadEnabled(boolean state)
    {
        if (state != mBitmapLoadEnabled)
        {
        	if (state == true)
            {
                Log.v(TAG, "Bitmap load enabled.");
            }
            else
            {
                Log.v(TAG, "Bitmap load disabled.");
            }

            mBitmapLoadEnabled = state;

            if (mBitmapLoadEnabled == true)
            {
                // Re-enabling reorders and restarts fetching, then reports the priority range as
                // updated so observers ask for its bitmaps again.
                adjustFetchPriority();
                continueFetching();
                notifyItemsUpdated(mPriorityFetchRange.getStartIndex(), mPriorityFetchRange.getMaxRows());
            }
            else
            {
                // Disabling interrupts running bitmap loads and empties the queue.
                cancelBitmapFetchers(true);
            }
        }
    }

    public void setBitmapThreadPriority(int threadPriority)
    {
        mBitmapThreadPriority = threadPriority;
    }

    /**
     * Enables or disables the loading of data.
     * @param state true to enable data loading; false to disable it.
     */
    public void setDataLoadEnabled(boolean state)
    {
        if (state != mDataLoadEnabled)
        {
        	if (state == true)
            {
                Log.v(TAG, "Data load enabled.");
            }
            else
            {
                Log.v(TAG, "Data load disabled.");
            }

            mDataLoadEnabled = state;

            if (mDataLoadEnabled == true)
            {
                adjustFetchPriority();
                continueFetching();
                notifyItemsUpdated(mPriorityFetchRange.getStartIndex(), mPriorityFetchRange.getMaxRows());
            }
            else
            {
                // Disabling interrupts running data loads and empties the queue.
                cancelDataFetchers(true);
            }
        }
    }

    /**
     * Sets a new priority range for fetching operations.
     * Fetching operations within this range will be processed before those outside this range.
     * @param rangeStart Index of the first item within the range.
     * @param rows Number of items that the range contains.
     */
    public void setFetchPriority(int rangeStart, int rows)
    {
        mPriorityFetchRange.setFetchRange(rangeStart, rows);

        if (rows > 0)
        {
            // One active bitmap fetcher per row of the range. A zero or negative row count still
            // allows one. Queued fetchers are not reordered here but on the next continueFetching
            // pass.
            mMaxActiveBitmapFetchers = rows;
        }
        else
        {
            mMaxActiveBitmapFetchers = 1;
        }
    }

    /**
     * Sets the ItemInfo for the specified index and optionally posts a notification.
     * @param index Index of the item.
     * @param item Item data to set.
     * @param notify true to post a notification when the item has been set.
     */
    public void setItem(final int index, final Object item, final boolean notify)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
	        {
                Log.v(TAG, "Runnable " + this.hashCode() + " setting item data at cache " +
                           AsyncCache.this.hashCode() + ", index " + index + ".");
                int oldCacheSize = mSize;
                mItems.put(index, new ItemInfo(item));

                // Storing past the end grows the size to index + 1. With mSize 5, setItem(8, ...)
                // makes the size 9 and leaves keys 5-7 missing, so those items are fetched when
                // requested.
                if (index >= mSize)
                {
                    mSize = index + 1;
                    notifySizeChanged(oldCacheSize, mSize);
                }

                if (notify)
                {
                    notifyItemsUpdated(index, 1);
                }
            }
        });
    }

    /**
     * Changes the flag without notifying observers, and returns the previous state so callers can
     * restore it.
     */
    protected Boolean setReady(boolean state)
    {
        Boolean oldState = mIsReady;
        mIsReady = state;

        return(oldState);
    }

    /**
     * Sets the size of the cache without invalidating its contents.
     * If the new size is greater than the existing cache size, the cache will fill
     * in the item records as data for them is requested.
     * @param initialSize Size of the cache.
     */
    public void setSize(final int initialSize)
	{
	    // Run this on the UI thread.
        runOnUiThread(new Runnable()
	    {
	        public void run()
	        {
	            Log.v(TAG, "Runnable " + this.hashCode() + " setting cache " +
	                       AsyncCache.this.hashCode() + " size to " + initialSize + ".");

	            // Also runs when the size is unchanged but the cache is not yet ready, so a
	            // repeated size can still signal readiness.
	            if ((initialSize != mSize) || (isReady() == false))
	            {
	                // If no priority fetch range is set, default to the first page.
	                if (mPriorityFetchRange.isValid() == false)
	                {
	                    // The default priority range covers the first page. A page size of 10 and
	                    // a size of 4 give rows 0-3. A size of 0 gives zero rows.
	                    setFetchPriority(0, Math.min(getPageSize(), initialSize));
	                }

	                int oldCacheSize = mSize;
	                mSize = initialSize;

	                // Notify ready the first time a size is set, unless the size is zero and this
		            // class was defined to wait until it isn't empty; otherwise report the new size.
	                if ((isReady() == false) && ((initialSize != 0) || (mWaitUntilNotEmpty == false)))
		            {
		                // The first size set while not ready produces onReady alone, without
		                // onSizeChanged.
		                notifyReady();
		            }
	                else
	                {
	                    // When the size is 0 and the cache waits until it is not empty, this event
	                    // is dropped because the cache is still not ready.
	                    notifySizeChanged(oldCacheSize, initialSize);
	                }
	            }
            }
        }, true);
	}

	/**
	 * Affects only later addItem calls. Stored items are not reordered.
	 */
	public void setSortOrder(Comparator comparator)
    {
        mSortComparator = comparator;
    }


    /**
     * Interface for classes that observe AsyncCache objects.
     */
    public interface CacheObserver<T>
    {

        /**
         * Called when a new Bitmap is loaded.
         * @param source AsyncCache that loaded the Bitmap.
         * @param index Index of the Bitmap data that was loaded.
         */
        void onBitmapLoaded(AsyncCache source, int index);

        /**
         * Called when the cache is cleared and not populated with any new data.
         * @param source Object that has been cleared.
         */
        void onCleared(AsyncCache source);

        /**
         * Called when an error in one of the cache's Fetchers has been reported.
         * @param source AsyncCache reporting the error.
         * @param error Throwable object containing the error information.
         */
        void onError(AsyncCache source, Throwable error);

        /**
         * Called when a single item has been deleted from the cache.
         * @param source AsyncCache containing the item.
         * @param index Index of the item that was deleted.
         * @param data Data object for the item that was deleted.
         */
        void onItemDeleted(AsyncCache source, int index, T data);

        /**
         * Called when new items have been added.
         * An observer should not re-query the cache's size after this event. The cache's size
         * listed in the event does not reflect how many items are actually in the cache, as
         * some of those items may have been purged after being accessed.
         * @param source AsyncCache that received the new items.
         * @param index Index of the first new item in the cache.
         * @param count Number of new items added.
         */
        void onItemsAdded(AsyncCache source, int index, int count);

        /**
         * Called when items have been purged from the cache.
         * These items could be re-fetched by accessing them at the corresponding index.  The size of
         * the cache doesn't change as a result of this purging.
         * @param source AsyncCache that had the items in it.
         * @param index Index of the first item that was purged.
         * @param count Number of items purged.
         */
        void onItemsPurged(AsyncCache source, int index, int count);

        /**
         * Called when items have been updated in the cache.
         * An observer should not re-query the cache's size after this event. The cache's size
         * listed in the event does not reflect how many items are actually in the cache, as
         * some of those items may have been purged after being accessed.
         * @param source AsyncCache that contains the items.
         * @param index Index of the first item updated in the cache.
         * @param count Number of items updated..
         */
        void onItemsUpdated(AsyncCache source, int index, int count);

        /**
         * Called when the AsyncCache is initialized and ready to accept commands to fetch items.
         * If the CacheObserver does not care how large the underlying data source is, assume the
         * cache is ready once this event has been posted, before waiting for size changed events.
         * @param source AsyncCache that is now ready.
         */
        void onReady(AsyncCache source);

        /**
         * Called when the cache size has changed.
         * @param source AsyncCache whose size has changed.
         * @param originalSize Original size of the cache.
         * @param newSize New size of the cache. If 0, then the cache size is unknown.
         */
        void onSizeChanged(AsyncCache source, int originalSize, int newSize);

    }


    /**
     * Class that stores one item from an AsyncCache object and additional
     * information about it.
     */
    public static class ItemInfo
    {

        /**
         * Bitmap key is null until looked up, empty once a lookup has started or found nothing,
         * and otherwise the key into the BitmapCache.
         */
        private String mKey;
        private String mUri;
        private Object mItem;

        /**
         * Bitmap key and URI start as null.
         */
        ItemInfo(Object item)
        {
            mItem = item;
        }

        public String getBitmapKey()
        {
            return mKey;
        }

        public String getBitmapUri()
        {
            return mUri;
        }

        public Object getItem()
        {
            return mItem;
        }

        public void setBitmapKey(String key)
        {
            mKey = key;
        }

        public void setBitmapUri(String bitmapUri)
        {
            mUri = bitmapUri;
        }

    }

}
