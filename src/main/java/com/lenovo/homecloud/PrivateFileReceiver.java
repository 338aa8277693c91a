/*
 * Updates the file list's selection toolbar when the list broadcasts a selection change. It reads
 * the select-all state from the intent and counts the selected items in fileItems. It then sets
 * the title and enables copy, delete, download and move when anything is selected. If any selected
 * item has a restricted mask, delete and move are disabled again. Broadcasts with other actions
 * are ignored.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.homecloud.content.FileListItem;

import java.util.List;

class PrivateFileReceiver extends BroadcastReceiver
{
	final FileManageActivity activity;

	PrivateFileReceiver(FileManageActivity fileManageActivity)
	{
		super();
		this.activity = fileManageActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.lenovo.homecloud.PrivateFileActivity".equals(action))
		{
			// The button label offers the opposite action: when all items are selected it shows
			// cancel-all, otherwise select-all.
			activity.allSelected = intent.getBooleanExtra("isSelectAll", false);
			if (activity.allSelected)
			{
				activity.cancelSelectButton.setText(context.getResources().getString(R.string.file_list_cancelall));
			}
			else
			{
				activity.cancelSelectButton.setText(context.getResources().getString(R.string.file_list_selectall));
			}
			int count = 0;
			boolean hasRestrictedItem = false;
			// Counts the selected items. hasRestrictedItem is set if any selected item has a mask
			// other than "0", "" or "9". A null mask also sets it, because equals(null) is false.
			for (FileListItem item : (List<FileListItem>) activity.fileItems)
			{
				if (item.isSelected())
				{
					if (item.isFolder())
					{
					}
					// items with a mask other than "", "0" or "9" cannot be deleted or moved
					if ("0".equals(item.getMask()) || "".equals(item.getMask())
					        || "9".equals(item.getMask()))
					{
					}
					else
					{
						hasRestrictedItem = true;
					}
					count++;
				}
			}
			// With nothing selected, all four buttons are made unclickable and greyed with the
			// video_list color.
			if (count == 0)
			{
				activity.setTitleText(context.getResources().getString(R.string.file_list_pleaseSelect));
				activity.copyButton.setClickable(false);
				activity.deleteButton.setClickable(false);
				activity.downloadButton.setClickable(false);
				activity.moveButton.setClickable(false);
				activity.copyButton.setTextColor(activity.getResources().getColor(R.color.video_list));
				activity.deleteButton.setTextColor(activity.getResources().getColor(R.color.video_list));
				activity.downloadButton.setTextColor(activity.getResources().getColor(R.color.video_list));
				activity.moveButton.setTextColor(activity.getResources().getColor(R.color.video_list));
			}
			else
			{
				// A count of 99 or more shows a fixed message instead of the number. For example,
				// 5 selected items give the has-selected text followed by "(5)".
				if (count >= 99)
				{
					activity.setTitleText(activity.getResources().getString(R.string.file_list_too_more_selected));
				}
				else
				{
					activity.setTitleText(context.getResources().getString(R.string.file_list_hasSelect) + "(" + count + ")");
				}
				activity.copyButton.setClickable(true);
				activity.deleteButton.setClickable(true);
				activity.downloadButton.setClickable(true);
				activity.moveButton.setClickable(true);
				activity.copyButton.setTextColor(activity.getResources().getColor(R.color.common_button_text_color));
				activity.deleteButton.setTextColor(activity.getResources().getColor(R.color.common_button_text_color));
				activity.downloadButton.setTextColor(activity.getResources().getColor(R.color.common_button_text_color));
				activity.moveButton.setTextColor(activity.getResources().getColor(R.color.common_button_text_color));
			}
			// Runs after the enable step and overrides it. With three items selected, one of them
			// restricted, copy and download stay enabled while delete and move are greyed out.
			if (hasRestrictedItem)
			{
				activity.deleteButton.setClickable(false);
				activity.moveButton.setClickable(false);
				activity.deleteButton.setTextColor(activity.getResources().getColor(R.color.video_list));
				activity.moveButton.setTextColor(activity.getResources().getColor(R.color.video_list));
			}
		}
	}
}
