package com.lenovo.homecloud.view;

/**
 * Receives an updated count.
 */
public interface CountListener {
	
	void onInputModeChanged(int count);
}
