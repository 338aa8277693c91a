/*
 * On confirm, sends the selected language's code to the service as the "Language" property, with
 * the activity as reply listener. It does nothing when no language is selected, and the loading
 * dialog is only configured here, not shown.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.network.ServiceRequestFactory;

class LanguageConfirmClickListener implements View.OnClickListener {

	final LanguageListAcitivity activity;
	
	LanguageConfirmClickListener(LanguageListAcitivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		if(activity.languageAdapter.getSelected() != null) {
			activity.loadingDialog.setCancelable(false);
			activity.loadingDialog.setMessage(activity.getString(R.string.proccess_wait));
			ServiceRequestFactory.getInstance().propertySet(
					"Language", activity.languageAdapter.getSelected().getCode(), activity);
		}
	}

}
