/*
 * Fills the account field from the tapped dropdown row's tag, moves the cursor to the end, clears
 * the password field and closes the account popup if it is showing. The row view's tag must hold
 * the account name as a String.
 */
package com.lenovo.homecloud;

import android.view.View;
import android.widget.AdapterView;

class LoginLocalDropdownItemClickListener implements AdapterView.OnItemClickListener {

	final LoginLocalActivity activity;
	
	LoginLocalDropdownItemClickListener(LoginLocalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		activity.accountInput.setText((String) view.getTag());
		activity.accountInput.setSelection(activity.accountInput.getText().length());
		activity.passwordInput.setText("");
		if(activity.accountPopup != null && activity.accountPopup.isShowing()) {
			activity.accountPopup.dismiss();
		}
	}
	
	
}
