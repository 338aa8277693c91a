package com.pv.managedlist;

import android.view.View;

/**
 * Abstract view managing strategy
 * <p>
 * Used for item's view data binding: get properties from item and set to views.<br>
 * Implementation details depend on data item type.<br>
 * This manager is used for attaching selected data item's property value to selected view.
 * @see com.pv.managedlist.ManagedList#registerViewManager(int[], ViewManager) method for more details.
 *
 */
public interface ViewManager {
	
	/**
	 * Manage view data to adapt specified item
	 * 
	 * @param item item's data object
	 * @param view item's view
	 * @return true if property value adaptation is successful
	 */
	boolean onManageView(Object item, View view);
}
