package com.pv.managedlist;

import java.util.Set;

/**
 * Managed list interface
 * <p>
 * Manages an abstract data list's life cycle and provides methods for extending list's
 * functionality by creating custom views for list items and registering listeners
 * on list's life cycle event.
 * <p>
 * To get more features you can use Observer pattern and register list observers @see ListObserver
 * <p>
 * To get item views managed you can register custom @see ViewManagers for selected item data
 * properties
 * <p>
 * To get icons for item views loaded you can register custom @see IconResolver for selected data items
 *
 */
public interface ManagedList {
	
	/**
	 * Managed list observer interface
	 * <p>
	 * Managed list notifies its registered observers on list's life cycle events
	 * and gives menu access on item's long click 
	 *
	 */
	public interface ListObserver {
		
		/** called when list enters EMPTY state */
		void onEmpty(ManagedList list);
		
		/** called when list enters ERROR state
		 *
		 * @param list list that switched to error state
		 * @param t issue
		 */
		void onError(ManagedList list, Throwable t);
		
		/** called when list focused item changes */
		void onFocusedItemChanged(ManagedList list, Object item);
		
		/** called when list enters LOADING state */
		void onLoading(ManagedList list);
		
		/** called when list enters READY state */
		void onReady(ManagedList list);
		
		/** called when list size changes */
		void onSizeChanged(ManagedList list, int newSize);
		
		/** called when an item of a list has been clicked */
		void onItemClicked(ManagedList list, Object item);
		
		/** called when an item is long-clicked. Allows to add to context menu */
		void onItemLongClicked(ManagedList list, Object item, MenuAccess menuAccess);

	}
	
	/** get registered list observers */
	public Set getObservers();
	/** get current focused item */
	public Object getFocusedItem();
	/** get list size */
	public int getCount();
	
	/**
	 * Initialize the list
	 * 
	 * @return true if list's initialization is successful
	 */
	public boolean init();
	
	/**
	 * Check list state to be initialized 
	 * @return true if list is initialized
	 */
	public boolean isInitialized();
	
	/** 
	 * List is in LOADING state 
	 */
	public boolean isLoading();
	
	/**
	 * List is in ERROR state
	 * 
	 * @return true if a list is in error state
	 */
	public boolean isError();
	
	/** 
	 * List is closed 
	 * @return true if a list has been closed
	 */
	public boolean isClosed();
	
	/** 
	 * List is EMPTY 
	 * @return true if a list is empty
	 */
	public boolean isEmpty();
	
	/** 
	 * List is READY 
	 * @return true if a list is prepared for usage from outside
	 */
	public boolean isReady();
	
	/** 
	 * Reload the list 
	 */
	public void reload();
	
	/** 
	 * Refresh the list 
	 */
	public void refresh();
	
	/** 
	 * List goes to ERROR state 
	 */
	public void setError(String msg);
	
	/** 
	 * List goes to EMPTY state 
	 */
	public void setEmpty();
	
	/** 
	 * List goes to LOADING state 
	 */
	public void setLoading();
	
	/**
	 * View manager registry
	 * <p>
	 * This manager is used for attaching selected data item's property value to selected view.
	 * 
	 * @param properties an item's data properties used as binding parameters for view data
	 * @param viewManager view manager
	 */
	public void registerViewManager(int[] properties, ViewManager viewManager);
	
	/**
	 * Icon resolver registry
	 * <p>
	 * Implementation details depend on data item type.
	 */
	public void registerIconResolver(IconResolver iconResolver);
	
	/**
	 * Release all external references, used by a list
	 */
	public void close();
}
