/*
 * Binds an AdapterView to an AsyncCache of Metadata items and switches which adapter the view
 * shows as the list moves between loading, ready, empty, error and closed states. A subclass
 * supplies the cache through createCache. init() builds the cache, setupCache wires the cache
 * observer, the scroll and selection listeners and the adapters, and initCache then starts
 * loading. The state is chosen from the cache's readiness and size. After that, cache callbacks
 * drive setReady, setEmpty and setError, which install the list adapter or a one-row
 * SingleItemAdapter and notify the registered ListObservers. close() marks the list closed and
 * tears the views down on the UI thread. Members that read mCache or mAdapter need init() to have
 * run first.
 */
package com.pv.twonky.managedlist.impl;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pv.data.cache.AsyncCache;
import com.pv.data.cache.AsyncCache.CacheObserver;
import com.pv.managedlist.CellInfo;
import com.pv.managedlist.IconResolver;
import com.pv.managedlist.ListStateInfo;
import com.pv.managedlist.ManagedList;
import com.pv.managedlist.ManagedList.ListObserver;
import com.pv.managedlist.MenuAccess;
import com.pv.managedlist.ViewManager;
import com.pv.managedlist.impl.SingleItemAdapter;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.Metadata;
import com.pv.util.Log;
import com.pv.util.ObserverSet;
import com.pv.util.ThreadUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class ManagedListImpl implements ManagedList {
	public static final String TAG = "ManagedListImpl";
	
	public static final int RESCAN_UPDATE_INTERVAL = 10 * 1000;

	AdapterView mList;
	private CellInfo mCellInfo;
	ListStateInfo mLoadingStateInfo;
	ListStateInfo mErrorStateInfo;
	ListStateInfo mEmptyStateInfo;
	/**
	 * Starts as UNINITIALIZED. setupCache rejects a second init once this holds any other value,
	 * and close() only tears down a list that has left this state.
	 */
	private ListState mListState = ListState.UNINITIALIZED;
	AsyncCache mCache;
	/**
	 * Each notify method casts mObservers.proxy() to ListObserver and makes one call on it to
	 * reach the registered observers.
	 */
	ObserverSet mObservers = new ObserverSet(ListObserver.class);
	CacheObserver mCacheObserver;
	SingleItemAdapter mLoadingAdapter;
	SingleItemAdapter mEmptyAdapter;
	SingleItemAdapter mErrorAdapter;
	ManagedListAdapter mAdapter;
	/**
	 * mFullSizeView is true while setFullSizeView has forced a GridView to one column. mNumColumns
	 * is the column count that restoreViewState puts back.
	 */
	private boolean mFullSizeView = false;
	private int mNumColumns = -1;
	/**
	 * Maps each style id to its ViewManager. Registering a style again replaces the earlier
	 * manager. The same map object is handed to ManagedListAdapter in initListAdapter.
	 */
	private HashMap mViewManagers = new HashMap();
	private List mIconResolvers = new LinkedList();

	/**
	 * Last item reported through notifyFocusedItemChanged, or null when nothing is selected.
	 */
	private Metadata mFocusItem;

	/**
	 * Only list and cellInfo are required. A null state info gives a null placeholder adapter, so
	 * that state shows no message row.
	 */
	public ManagedListImpl(AdapterView list, CellInfo cellInfo,
			ListStateInfo loadingStateInfo, ListStateInfo errorStateInfo,
			ListStateInfo emptyStateInfo) {
		if (list == null)
			throw new NullPointerException("list is null");
		if(cellInfo == null)
			throw new NullPointerException("cellInfo is null");
		mList = list;
		mCellInfo = cellInfo;
		mLoadingStateInfo = loadingStateInfo;
		mErrorStateInfo = errorStateInfo;
		mEmptyStateInfo = emptyStateInfo;
	}

	/**
	 * Treats a cache holding exactly one item as a server error marker. A null item only returns
	 * true. An item with OBJECT_ID "0" puts the list into ERROR with its TITLE as the message and
	 * reports onError. For example, with size 1, OBJECT_ID "0" and TITLE "x", this calls
	 * setError("x") and returns true. Any other size returns false.
	 */
	private boolean checkServerError() {
		if (mCache != null && mCache.getSize() == 1) {
			Metadata item = ((Metadata) mCache.getItem(0));
			if (item == null) {
				return true;
			}
			final String objectId = item
					.getValue(MediaItemMetadata.OBJECT_ID, 0);
			if ((objectId != null) && objectId.equals("0")) {
				final String msg = item
						.getValue(MediaItemMetadata.TITLE, 0);
				setError(msg);
				notifyError(new Exception(msg));
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#close() */
	public void close() {
		// A list that was never initialized only gets a warning and stays UNINITIALIZED. A second
		// close also only warns.
		if (!isInitialized()) {
			Log.w(TAG, "List closed before it was initialized.");
		} else if (isClosed()) {
			Log.w(TAG, "List closed more than once.");
		} else {
			// The state changes at once on the calling thread, so isClosed() is true before the
			// posted view teardown runs.
			mListState = ListState.CLOSED;
			ThreadUtils.runOnUiThread(new Runnable() {
				public void run() {
					// Listeners and the adapter are detached before mCache is nulled, because the
					// scroll, selection and adapter paths all read mCache.
					setOnScrollListener(null);
					mList.setOnItemSelectedListener(null);
					mList.setAdapter(null);

					if (mAdapter != null) {
						mAdapter = null;
						mLoadingAdapter = null;
						mErrorAdapter = null;
					}

					closeCache(mCache);
					mCache = null;
					mCacheObserver = null;
					// Drops every ListObserver, so later calls reach no observers.
					mObservers.clear();
				}
			});
		}
	}

	/**
	 * Unregisters mCacheObserver before close(), so the cache's events no longer reach this list's
	 * state methods.
	 */
	protected void closeCache(AsyncCache cache) {
		if (cache != null) {
			cache.getObservers().remove(mCacheObserver);
			cache.close();
		}
	}
	
	/**
	 * Subclass hook. init() calls it once with the thumbnail width and height taken from the
	 * CellInfo.
	 */
	protected abstract AsyncCache createCache(int cellWidth, int cellHeight);

	/**
	 * Returns null when the view's context is not an Activity. setupCache then skips context menu
	 * registration.
	 */
	protected Activity getActivity() {
		if (mList.getContext() instanceof Activity) {
			return (Activity) mList.getContext();
		} else {
			return null;
		}
	}

	protected Context getContext() {
		return mList.getContext();
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#getCount() */
	public int getCount() {
		// Valid only between init() and close(), while mCache is set.
		return mCache.getSize();
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#getFocusedItem() */
	public Metadata getFocusedItem() {
		return mFocusItem;
	}

	protected AdapterView getList() {
		return mList;
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#getObservers() */
	public Set getObservers() {
		return mObservers;
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#init() */
	public boolean init() {
		// For example, a cache that is not yet ready gives setLoading, a ready cache with 5 items
		// gives setReady, and a ready empty cache gives setEmpty. Any Throwable becomes an error
		// state and a false return.
		try {
			AsyncCache cache = createCache(mCellInfo.getThumbnailWidth(), mCellInfo.getThumbnailHeight());
			setupCache(cache);
			// setupCache has just stored the new cache in mCache, and the state checks below read
			// it back from there.
			initCache(mCache);
			if(!mCache.isReady())
				setLoading();
			else 
				if(mCache.getSize() > 0)
					setReady();
					else
					setEmpty();
		} catch (Throwable e) {
			onListError(e);
			return false;
		}

		return true;
	}

	/**
	 * Default hook that starts loading by calling init() on mCache.
	 */
	protected void initCache(AsyncCache cache) {
		mCache.init();
	}

	/**
	 * Returns null without a state info, in which case setEmpty only notifies observers.
	 */
	protected SingleItemAdapter initEmptyAdapter(ListStateInfo emptyStateInfo) {
		return (emptyStateInfo != null) ? new SingleItemAdapter(
				getContext(), emptyStateInfo) : null;
	}

	protected SingleItemAdapter initErrorAdapter(ListStateInfo errorStateInfo) {
		return (errorStateInfo != null) ? new SingleItemAdapter(
				getContext(), errorStateInfo) : null;
	}
	
	/**
	 * The main adapter shares this list's view manager map and icon resolver list.
	 */
	protected ManagedListAdapter initListAdapter(AsyncCache cache, CellInfo cellInfo) {
		return new ManagedListAdapter(getContext(), cache, cellInfo, mViewManagers, mIconResolvers);
	}

	protected SingleItemAdapter initLoadingAdapter(
			ListStateInfo loadingStateInfo) {
		return (loadingStateInfo != null) ? new SingleItemAdapter(
				getContext(), loadingStateInfo) : null;
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#isClosed() */
	public boolean isClosed() {
		return (mListState == ListState.CLOSED);
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#isEmpty() */
	public boolean isEmpty() {
		return (mListState == ListState.EMPTY);
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#isError() */
	public boolean isError() {
		return (mListState == ListState.ERROR);
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#isInitialized() */
	public boolean isInitialized() {
		return (mListState != ListState.UNINITIALIZED);
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#isLoading() */
	public boolean isLoading() {
		return (mListState == ListState.LOADING);
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#isReady() */
	public boolean isReady() {
		return (mListState == ListState.READY);
	}

	/**
	 * Installs both the item-click and context-menu listeners, or removes both when listening is
	 * false. The placeholder setters pass false so their message rows are not reported as items,
	 * and setReady passes true.
	 */
	protected void listenForClicks(boolean listening) {
		mList.setOnItemClickListener((AdapterView.OnItemClickListener) (listening ? new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// Disabled cells are ignored, and positions whose cache item is null are not
				// reported.
				if (!view.isEnabled())
					return;
				Metadata item = (Metadata) mCache.getItem(position);
				if (item != null)
					notifyItemClicked(item);
			}
		}
				: null));
		mList.setOnCreateContextMenuListener((listening ? new View.OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Without menu info nothing is reported. The cache item at the pressed position is
				// passed on even when it is null.
				if (menuInfo != null) {
					int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
					notifyItemLongClicked((Metadata) mCache
							.getItem(position), new MenuAccess(menu, menuInfo));
				}
			}

		}
				: null));
	}

	protected void notifyEmpty() {
		((ListObserver) mObservers.proxy()).onEmpty(this);
	}

	protected void notifyError(Throwable e) {
		((ListObserver) mObservers.proxy()).onError(this, e);
	}

	/**
	 * Compares by reference, so selecting the same object again fires no event. Passing null
	 * clears the focus.
	 */
	protected void notifyFocusedItemChanged(Metadata focusedItem) {
		if (mFocusItem != focusedItem) {
			mFocusItem = focusedItem;
			((ListObserver) mObservers.proxy()).onFocusedItemChanged(this,
					focusedItem);
		}
	}

	protected void notifyItemClicked(Metadata item) {
		if (item != null)
			((ListObserver) mObservers.proxy()).onItemClicked(this, item);
	}

	protected void notifyItemLongClicked(Metadata item, MenuAccess menu) {
		((ListObserver) mObservers.proxy()).onItemLongClicked(this, item,
				menu);
	}

	protected void notifyLoading() {
		((ListObserver) mObservers.proxy()).onLoading(this);
	}

	protected void notifyReady() {
		((ListObserver) mObservers.proxy()).onReady(this);
	}

	/**
	 * When READY, observers get the new size. When EMPTY and the cache has gained items, the list
	 * switches to ready instead. In any other state nothing happens.
	 */
	protected void notifySizeChanged() {
		if (isReady()) {
			((ListObserver) mObservers.proxy()).onSizeChanged(this, mCache.getSize());
		} else if(isEmpty()) {
			if(mCache.getSize() > 0)
				setReady();
		}
	}

	/**
	 * Shows the error state info's default message, if there is an error state info.
	 */
	protected void onListError(Throwable e) {
		// With no error state info the message is null, and since mErrorAdapter is then null too,
		// setError only changes the state.
		setError((mErrorStateInfo != null) ? mErrorStateInfo.getDefaultMessage() : null);
		notifyError(e);
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#refresh() */
	public void refresh() {
		// Needs mAdapter, which exists only after a successful setupCache.
		mAdapter.onChange();
	}
	
	public void registerIconResolver(IconResolver resolver) {
		mIconResolvers.add(resolver);
	}
	
	/**
	 * Maps every style in the array to the same manager.
	 */
	public void registerViewManager(int[] styles, ViewManager viewManager) {
		for(int i : styles) {
			mViewManagers.put(Integer.valueOf(i), viewManager);
		}
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#reload() */
	public void reload() {
		// Reruns init() on the existing cache without changing the list state directly.
		mCache.init();
	}

	protected void restoreViewState() {
		// Acts only after setFullSizeView has changed the column count, so repeated calls are
		// harmless. It restores mNumColumns, which is -1 (GridView.AUTO_FIT) after saveViewState.
		if (mList instanceof GridView && mFullSizeView == true) {
			((GridView) mList).setNumColumns(mNumColumns);
			mFullSizeView = false;
		}
	}

	protected void saveViewState() {
		if (mList instanceof GridView) {
			// Records AUTO_FIT as the count to restore, whatever the grid was set to.
			mNumColumns = -1;
		}
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#setEmpty() */
	public void setEmpty() {
		// The state is set before any UI work. If the empty adapter is already shown, observers
		// are only notified again. Otherwise clicks are disabled and the adapter swap is posted,
		// with the notification sent after the swap. Without an empty adapter, observers are
		// notified at once.
		mListState = ListState.EMPTY;
		if (mEmptyAdapter != null && mList.getAdapter() == mEmptyAdapter) {
			notifyEmpty();
			return;
		} else if (mEmptyAdapter != null) {
			listenForClicks(false);
			ThreadUtils.runOnUiThread(new Runnable() {
				public void run() {
					mEmptyAdapter.setMessage(mEmptyStateInfo
							.getDefaultMessage());
					if (mEmptyStateInfo.isFullSize())
						setFullSizeView();
					else
						restoreViewState();
					mList.setAdapter(mEmptyAdapter);
					notifyEmpty();
				}

			});
		} else {
			notifyEmpty();
		}
	}

	/* (non-Javadoc)
	 * @see com.pv.managedlist.ManagedList#setError(java.lang.String) */
	public void setError(final String message) {
		// Sends no observer notification itself: checkServerError and onListError call notifyError
		// separately. If the error adapter is already shown, the message is left unchanged.
		mListState = ListState.ERROR;
		if (mErrorAdapter != null && mList.getAdapter() != mErrorAdapter) {
			listenForClicks(false);
			ThreadUtils.runOnUiThread(new Runnable() {
				public void run() {
					mErrorAdapter.setMessage(message);
					if (mErrorStateInfo.isFullSize())
						setFullSizeView();
					else
						restoreViewState();
					mList.setAdapter(mErrorAdapter);
				}

			});
		}
	}

	protected void setFullSizeView() {
		// One column lets the single placeholder cell span the grid. The flag keeps repeated calls
		// from doing anything.
		if (mList instanceof GridView && mFullSizeView == false) {
			((GridView) mList).setNumColumns(1);
			mFullSizeView = true;
		}
	}

	public void setLoading() {
		mListState = ListState.LOADING;
		if (mLoadingAdapter != null && mList.getAdapter() != mLoadingAdapter) {
			listenForClicks(false);
			// The loading message is set on the calling thread before the swap is posted, whereas
			// setEmpty and setError set their message inside the Runnable.
			mLoadingAdapter.setMessage(mLoadingStateInfo.getDefaultMessage());
			ThreadUtils.runOnUiThread(new Runnable() {
				public void run() {
					if (mLoadingStateInfo.isFullSize())
						setFullSizeView();
					else
						restoreViewState();
					mList.setAdapter(mLoadingAdapter);
					notifyLoading();
				}

			});
		} else {
			notifyLoading();
		}
	}

	/**
	 * Uses the AbsListView method directly. For other AdapterView classes it uses reflection to
	 * find a public setOnScrollListener(OnScrollListener), and returns false when there is none or
	 * the call throws.
	 */
	protected boolean setOnScrollListener(AbsListView.OnScrollListener l) {
		if (mList instanceof AbsListView) {
			((AbsListView) mList).setOnScrollListener(l);
			return true;
		} else {
			Class cls = mList.getClass();
			try {
				Method setOnScroll = cls.getMethod("setOnScrollListener",
						new Class[] { AbsListView.OnScrollListener.class });
				setOnScroll.invoke(mList, new Object[] { l });
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}
	
	/**
	 * Switches the list to the ready state and shows the list adapter, unless
	 * the cache holds a single server error item. If that happens while
	 * loading, the switch is retried on the next data change.
	 */
	protected void setReady() {
		// Reached from init and from cache callbacks. The adapter swap below runs on the calling
		// thread rather than being posted.
		if(isReady())
			return;
		if (!checkServerError()) {
			mListState = ListState.READY;
			restoreViewState();
			mList.setAdapter(mAdapter);
			listenForClicks(true);
			notifyReady();
		} else if(isLoading()) {
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				public void onChanged() {
					mAdapter.unregisterDataSetObserver(this);
					setReady();
				}
			});
		}
	}

	/**
	 * The null and repeat checks sit outside the try, so they throw to init()'s catch. Failures
	 * inside the try are logged and turned into an error state, and setupCache returns normally,
	 * so init() still goes on to initCache.
	 */
	protected void setupCache(AsyncCache cache) {
		if (cache == null)
			throw new NullPointerException("Cache can't be null.");
		else if (isInitialized())
			throw new IllegalStateException("Init called more than once.");
		try {
			mCache = cache;
			
			saveViewState();

			// Created before anything else that can fail, so the catch below can already show the
			// error adapter.
			mErrorAdapter = initErrorAdapter(mErrorStateInfo);

			// Maps cache events to list states. Cleared gives empty. An error gives setError with
			// the throwable's text or a fallback. A deletion that leaves 0 items gives empty. An
			// update with count > 0 gives ready. Ready picks ready or empty by size. A size change
			// gives ready above 0 and empty at exactly 0.
			mCacheObserver = new CacheObserver<Metadata>() {
				@Override
				public void onBitmapLoaded(AsyncCache cache, int position) {
				}

				@Override
				public void onCleared(AsyncCache cache) {
					setEmpty();
				}

				@Override
				public void onError(AsyncCache cache, Throwable t) {
					setError((t != null) ? t.toString() : "An error occurred.");
				}

				@Override
				public void onItemDeleted(AsyncCache cache, int position,
						Metadata item) {
					if (cache.getSize() == 0)
						setEmpty();
				}

				@Override
				public void onItemsAdded(AsyncCache cache, int position,
						int count) {
				}

				@Override
				public void onItemsPurged(AsyncCache cache, int startPosition,
						int endPosition) {
				}

				@Override
				public void onItemsUpdated(AsyncCache cache, int position, int count) {
					if(count > 0)
						setReady();
				}

				public void onReady(AsyncCache cache) {
					if (cache.getSize() > 0) {
						setReady();
					} else {
						setEmpty();
					}
				}

				public void onSizeChanged(AsyncCache cache, int oldSize, int newSize) {
					if(newSize > 0) {
						setReady();
					} else if (newSize == 0){
						setEmpty();
					}
				}

			};

			mCache.getObservers().add(mCacheObserver);

			// Enable or disable bitmap loading based on scroll state.
			setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScroll(
						AbsListView view,
						int firstVisibleItem, 
						int visibleItemCount, 
						int totalItemCount) {
					// Passes the visible range so the cache can fetch what is on screen first.
					mCache.setFetchPriority(firstVisibleItem, visibleItemCount);
				}

				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Bitmap loading is off only during a fling and on in every other scroll
					// state. The null check covers events arriving after close.
					if ((mCache != null)) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							mCache.setBitmapLoadEnabled(false);
							break;
						default:
							mCache.setBitmapLoadEnabled(true);
							break;
						}
					}
				}
			});
			mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView parent,
						View selectedView, int position, long id) {
					try {
						// Exceptions from the cache or from observers are printed so a selection
						// event cannot propagate them.
						notifyFocusedItemChanged((Metadata) mCache.getItem(position));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void onNothingSelected(AdapterView parent) {
					notifyFocusedItemChanged(null);
				}
			});

			mAdapter = initListAdapter(mCache, mCellInfo);
			mLoadingAdapter = initLoadingAdapter(mLoadingStateInfo);
			mEmptyAdapter = initEmptyAdapter(mEmptyStateInfo);


			Activity activity = getActivity();
			if (activity != null) {
				// Long-press context menus are set up only for an Activity context. Otherwise a
				// warning with a stack trace is logged and setup continues.
				activity.registerForContextMenu(mList);
			} else {
				Log.w(TAG,
						"The AdapterView's context is not an Activity",
						new IllegalStateException());
			}

		} catch (Throwable e) {
			Log.e(TAG, "List setup error", e);
			onListError(e);
		}
	}

}
