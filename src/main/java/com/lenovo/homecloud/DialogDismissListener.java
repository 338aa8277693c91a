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
		// Closes the Lenovo ID login alert. A null or hidden dialog is a no-op.
		if (findDeviceActivity.lenovoIdAlertDialog != null)
		{
			if (findDeviceActivity.lenovoIdAlertDialog.isShowing())
			{
				findDeviceActivity.lenovoIdAlertDialog.dismiss();
			}
		}
	}
	
}
