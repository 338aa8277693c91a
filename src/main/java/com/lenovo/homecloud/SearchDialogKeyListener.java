/*
 * On the Back key in the search dialog, this cancels the running search request if there is one
 * and dismisses the list's dialogs. It returns false, so the event is not consumed and default
 * handling still runs.
 */
package com.lenovo.homecloud;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchDialogKeyListener implements DialogInterface.OnKeyListener
{
	final FileSearchList searchList;

	SearchDialogKeyListener(FileSearchList fileSearchList)
	{
		super();
		this.searchList = fileSearchList;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				if (searchList.request != null)
				{
					searchList.request.cancel(true);
				}
				searchList.dismissDialogs();
				break;
			}
		}
		return false;
	}

}
