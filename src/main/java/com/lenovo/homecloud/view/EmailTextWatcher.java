/*
 * Watches an email field: after each edit it refreshes the field's suggestions, then opens the
 * dropdown if it is hidden or notifies the suggestion adapter if it is already showing.
 */
package com.lenovo.homecloud.view;

import android.text.Editable;
import android.text.TextWatcher;

class EmailTextWatcher implements TextWatcher {
	EmailTextWatcher(EmailView emailView){
		this.emailView = emailView;
	}
	final EmailView emailView;
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any exception is printed and swallowed, so a failing suggestion update never interrupts
		// typing.
		try {
			String text = s.toString();
			emailView.updateSuggestions(text);
			if (!emailView.isPopupShowing()) {
				emailView.showDropDown();
			} else {
				emailView.suggestionAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
