package com.lenovo.homecloud.view;

/**
 * Receives the soft keyboard state: -3 when it is shown, -2 when it is hidden.
 */
public interface OnKeyboardStateChangedListener {
	
	void onInputModeChanged(int mode);
}
