package com.pv.managedlist;

import android.graphics.drawable.Drawable;

/**
 * Abstract strategy for resolving list item's icon drawable
 * <p> 
 * Implementation details depend on data item type.
 *
 */
public interface IconResolver {

	/**
	 * Resolve icon drawable by list item
	 * @param property item's icon property value
	 * @return icon drawable or null
	 */
    public Drawable resolveIcon(Object property);
    
}
