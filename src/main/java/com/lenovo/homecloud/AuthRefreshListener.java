/*
 * When authentication finishes, whatever the outcome, this registers the Meplus app again and then
 * posts message 4 to the activity's event handler.
 */
package com.lenovo.homecloud;

import android.os.Message;

class AuthRefreshListener implements com.lenovo.lsf.account.PsAuthenServiceL.OnAuthenListener
{
	final FindDeviceActivity findDeviceActivity;

	AuthRefreshListener(FindDeviceActivity findDeviceActivity)
	{
		super();
		this.findDeviceActivity = findDeviceActivity;
	}

	@Override
	public void onFinished(boolean success, String errorMsg)
	{
		findDeviceActivity.registerMeplusApp();
		Message msg = findDeviceActivity.eventHandler.obtainMessage(4);
		findDeviceActivity.eventHandler.sendMessage(msg);
	}
}
