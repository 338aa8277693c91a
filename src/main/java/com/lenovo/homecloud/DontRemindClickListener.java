/*
 * Handles the confirm button of the login alert. If the don't-remind box is checked, the
 * alert-login preference is stored as false and committed. The dialog is then dismissed if it is
 * still showing.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.data.SharedPrefsHelper;

class DontRemindClickListener implements View.OnClickListener
{
	final FindDeviceActivity findDeviceActivity;
	
	DontRemindClickListener(FindDeviceActivity findDeviceActivity)
	{
		super();
		this.findDeviceActivity = findDeviceActivity;
	}

	@Override
	public void onClick(View v)
	{
		if (findDeviceActivity.dontRemindCheckBox.isChecked())
		{
			SharedPrefsHelper.setAlertLenovoIdLogin(Boolean.valueOf(false));
			SharedPrefsHelper.commitPreferences();
		}
		if (findDeviceActivity.lenovoIdAlertDialog != null)
		{
			if (findDeviceActivity.lenovoIdAlertDialog.isShowing())
			{
				findDeviceActivity.lenovoIdAlertDialog.dismiss();
			}
		}
	}
}
