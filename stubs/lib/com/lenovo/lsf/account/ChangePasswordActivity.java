/*
 * Stand-in for ChangePasswordActivity, the vendor account SDK's screen that sets or changes an
 * account's password. The screen is not rebuilt: it closes at once, leaving the password as it
 * is.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.os.Bundle;

public class ChangePasswordActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
