/*
 * Pairs a context menu with its menu info, so one object can be handed to observers such as
 * onItemLongClicked for adding menu entries.
 */
package com.pv.managedlist;

import android.view.ContextMenu;

/**
 * Menu building access
 * 
 *
 */
public class MenuAccess {
	private ContextMenu mMenu;
	private ContextMenu.ContextMenuInfo mMenuInfo;
	
	public MenuAccess(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo) {
		mMenu = menu;
		mMenuInfo = menuInfo;
	}

	public ContextMenu getMenu() {
		return mMenu;
	}
	
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return mMenuInfo;
	}
}
