package com.pv.util;

/**
 * S is the type of the state and L the type of its listeners.
 */
public interface StateManager<S, L> {
	public void addStateListener(L stateListener);

	public S getState();

	public void removeAllStateListeners();

	public void removeStateListener(L stateListener);

	public void setState(S stateObject);
}
