/*
 * Toggles FileSearchList's clearButton from the search text on every change; the before and after
 * callbacks do nothing.
 */
package com.lenovo.homecloud;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
	final FileSearchList activity;

	SearchTextWatcher(FileSearchList activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * The clear button (right_button) shows only while the search field has text.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
		// typing.
		activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
