package com.pv.util;

/**
 * Listeners and state are plain Objects; callers cast as needed.
 */
public interface StateManager {
	public void addStateListener(Object stateListener);

	public Object getState();

	public void removeAllStateListeners();

	public void removeStateListener(Object stateListener);

	public void setState(Object stateObject);
}
