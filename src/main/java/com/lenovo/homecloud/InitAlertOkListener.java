/*
 * Handles the OK click of a ConfirmCancelDialogHelper dialog. It opens InitializeTabActivity at a
 * tab chosen from the activity's initStep, passed as the "tabIndex" extra, and then dismisses the
 * dialog. Step -1 also does setup before opening tab 0.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.view.View;

import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.util.Locale;

class InitAlertOkListener implements View.OnClickListener {

	final FindDeviceActivity activity;

	private final ConfirmCancelDialogHelper dialogHelper;

	InitAlertOkListener(FindDeviceActivity findDeviceActivity, final ConfirmCancelDialogHelper helper) {
		this.activity = findDeviceActivity;
		this.dialogHelper = helper;
	}

	@Override
	public void onClick(View v) {
		// One Intent is built up front, and only the matching case sets its target and starts it.
		Intent intent = new Intent();
		// initStep 0 to 3 opens the tab with the same index. Any other value except -1 does
		// nothing and leaves the dialog open.
		switch (activity.initStep) {
		case 0:
			intent.setClass(activity, InitializeTabActivity.class);
			intent.putExtra("tabIndex", 0);
			activity.startActivity(intent);
			this.dialogHelper.dismissDialog();
			break;
		case 1:
			intent.setClass(activity, InitializeTabActivity.class);
			intent.putExtra("tabIndex", 1);
			activity.startActivity(intent);
			this.dialogHelper.dismissDialog();
			break;
		case 2:
			intent.setClass(activity, InitializeTabActivity.class);
			intent.putExtra("tabIndex", 2);
			activity.startActivity(intent);
			this.dialogHelper.dismissDialog();
			break;
		case 3:
			intent.setClass(activity, InitializeTabActivity.class);
			intent.putExtra("tabIndex", 3);
			activity.startActivity(intent);
			this.dialogHelper.dismissDialog();
			break;
		case -1:
			// Step -1 sets a fixed device key and sends the app language before opening tab 0.
			SessionState.setDeviceKey("11111111111111111111111111111111");
			Locale locale = activity.getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			// Chinese locales other than zh_CN, such as zh_TW or zh_HK, map to "tw". zh_CN keeps
			// "zh".
			if (locale.getLanguage().equalsIgnoreCase("zh")
					&& !locale.toString().equalsIgnoreCase("zh_CN"))
				language = "tw";
			// Czech's language code "cs" is sent as "cz". Any other language, such as "en", passes
			// through unchanged.
			if (locale.getLanguage().equalsIgnoreCase("cs"))
				language = "cz";
			// The language is sent with a null listener, so no reply is handled before the tab
			// opens.
			ServiceRequestFactory.getInstance().propertySet("Language", language, null);
			intent.setClass(activity, InitializeTabActivity.class);
			intent.putExtra("tabIndex", 0);
			activity.startActivity(intent);
			this.dialogHelper.dismissDialog();
			break;
		default:
			break;
		}
	}
}
