/*
 * Stand-in for AccountBindingActivity, the vendor account SDK's screen that binds a third-party
 * (Weibo) sign-in to an account. Third-party sign-in is not offered by the stand-in service, so
 * the screen closes at once as cancelled.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.os.Bundle;

public class AccountBindingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
