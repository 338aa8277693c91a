/*
 * Request listener for the forgot-password request. It shows a progress dialog when the message is
 * sent. On a reply it dismisses the dialog and shows a toast chosen from the response body. It
 * reads and writes the activity's loadingDialog field, so the send and reply callbacks work on the
 * same dialog. A success on request 47 also finishes the activity.
 */
package com.lenovo.homecloud;

import android.widget.Toast;

import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;

class ForgetPasswordCallback implements RequestListener{

	final UserForgetPasswordActivity activity;
	
	ForgetPasswordCallback(UserForgetPasswordActivity activity_){
		this.activity = activity_;
	}
	
	@Override
	public void onMessageSent(int who) {
		// A dialog is created only when none is showing, so repeated sends don't stack dialogs.
		if (activity.loadingDialog == null || !activity.loadingDialog.isShowing()) {
			activity.loadingDialog = CircleProgressDialog.showProgressDialog(activity, activity.getString(R.string.proccess_wait));
		}
	}
	
	@Override
	public void onMessageReply(int who, int code, String response) {
		FileLog.error("LoginLocalActivity", "onComplete: api = " + who
		        + "; responseCode = " + code
		        + "; responseBody = " + response);
		// A nonzero code or a null body takes the else branch and shows the network-error toast.
		if ((code == 0) && (response != null)) {
			switch (who) {
			case 47:
				
				// The whole body is compared as a string. 0000 means sent; 9997, 9998 and 9999 map
				// to the user-not-exist, not-active and email-format messages; anything else gives
				// the network-error message.
				if ("0000".equals(response)) {
					Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.send_success), Toast.LENGTH_SHORT).show();
					if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
						activity.loadingDialog.dismiss();
					
					// Only success closes the screen. The error branches leave it open for another
					// try.
					activity.finish();
				} else if ("9997".equals(response)) {
					if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
						activity.loadingDialog.dismiss();
					
					Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.odm_error_user_not_exist), Toast.LENGTH_SHORT).show();
				} else if ("9998".equals(response)) {
					if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
						activity.loadingDialog.dismiss();
					
					Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.odm_error_action_user_not_active), Toast.LENGTH_SHORT).show();
				} else if ("9999".equals(response)) {
					if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
						activity.loadingDialog.dismiss();
					
					Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.odm_error_Email_format_error), Toast.LENGTH_SHORT).show();
				} else {
					if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
						activity.loadingDialog.dismiss();
					
					Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		} else {
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
				activity.loadingDialog.dismiss();
			
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public void onMessageFailed(int who) {
		
	}

}
