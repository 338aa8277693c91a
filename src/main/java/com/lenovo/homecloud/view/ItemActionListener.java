package com.lenovo.homecloud.view;

import android.view.View;

public interface ItemActionListener {
	/**
	 * Called with the acted-on view, a long item value and a key selecting the action.
	 */
	void onItemAction(View view, long itemData, int key);
}
