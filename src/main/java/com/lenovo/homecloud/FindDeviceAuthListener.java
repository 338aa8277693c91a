/*
 * When authentication finishes, whatever the outcome, this only registers the Meplus app again on
 * the activity.
 */
package com.lenovo.homecloud;

class FindDeviceAuthListener implements com.lenovo.lsf.account.PsAuthenServiceL.OnAuthenListener
{
	final FindDeviceActivity findDeviceActivity;

	FindDeviceAuthListener(FindDeviceActivity findDeviceActivity)
	{
		super();
		this.findDeviceActivity = findDeviceActivity;
	}

	@Override
	public void onFinished(boolean success, String errorMsg)
	{
		findDeviceActivity.registerMeplusApp();
	}
}
