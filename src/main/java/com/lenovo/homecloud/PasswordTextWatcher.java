package com.lenovo.homecloud;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the screen's clear button (R.id.delete_password) only while the watched field has text.
 * Used by the login, modify-password, modify-e-mail and Wi-Fi password screens.
 */
class PasswordTextWatcher implements TextWatcher {
	final Activity activity;

	PasswordTextWatcher(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * The clear button shows only while the password field has text.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.findViewById(R.id.delete_password).setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
