/*
 * Sends the logout request through ServiceRequestFactory, passing the activity, then dismisses the
 * confirm dialog without waiting for the reply.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class LogoutClickListener implements
View.OnClickListener {
		
		private final ConfirmCancelDialogHelper dialog;
		final SettingActivity activity;
		
		LogoutClickListener(SettingActivity activity, ConfirmCancelDialogHelper dialog) {
	        super();
	        this.activity = activity;
	        this.dialog = dialog;
	    }
		
		@Override
		public void onClick(View v) {
			ServiceRequestFactory.getInstance().userLogout(activity);
			dialog.dismissDialog();
		}
}
