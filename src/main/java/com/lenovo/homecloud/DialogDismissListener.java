package com.lenovo.homecloud;

import android.view.View;

class DialogDismissListener implements View.OnClickListener
{
	final FindDeviceActivity findDeviceActivity;
	
	DialogDismissListener(FindDeviceActivity findDeviceActivity)
	{
		super();
		this.findDeviceActivity = findDeviceActivity;
	}

	@Override
	public void onClick(View v)
	{
		// Closes the delete-account dialog. A null or hidden dialog is a no-op.
		if (findDeviceActivity.deleteAccountDialog != null)
		{
			if (findDeviceActivity.deleteAccountDialog.isShowing())
			{
				findDeviceActivity.deleteAccountDialog.dismiss();
			}
		}
	}
	
}
