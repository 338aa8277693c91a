/*
 * Keeps the upload screen's header in step with the file selection. On the selection broadcast it
 * takes the select-all state from the "isSelectAll" extra and labels the button as cancel-all or
 * select-all to match. It then counts the selected items. With none, the title asks for a
 * selection and the upload button is disabled and greyed; otherwise the title shows the count and
 * the button is enabled.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.homecloud.content.FileListItem;

import java.util.Iterator;

class UploadSelectionReceiver extends BroadcastReceiver {

	final LocalFileUploadActivity activity;
	
	UploadSelectionReceiver(LocalFileUploadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.lenovo.homecloud.PrivateFileActivity".equals(intent.getAction())){
			// A missing extra reads as false.
			activity.allSelected = intent.getBooleanExtra("isSelectAll", false);
			if(activity.allSelected){
				activity.selectAllButton.setText(context.getResources().getString(R.string.file_list_cancelall));
			}else{
				activity.selectAllButton.setText(context.getResources().getString(R.string.file_list_selectall));
			}
			int selectCount = 0;
			for (Iterator iterator = activity.fileList.iterator(); iterator.hasNext();) {
				FileListItem i = (FileListItem) iterator.next();
				if(i.isSelected()){
					selectCount++;
				}
			}
			if(selectCount == 0){
				activity.titleView.setText(activity.getResources().getString(R.string.file_list_pleaseSelect));
				activity.uploadButton.setClickable(false);
				activity.uploadButton.setEnabled(false);
				activity.uploadButton.setTextColor(activity.getResources().getColor(R.color.video_list));
			}else{
				// For example, three selected items give the has-select text followed by "(3)".
				activity.titleView.setText(activity.getResources().getString(R.string.file_list_hasSelect) + "(" + selectCount+")");
				activity.uploadButton.setClickable(true);
				activity.uploadButton.setEnabled(true);
				activity.uploadButton.setTextColor(activity.getResources().getColor(R.color.common_button_text_color));
			}
		}
	}

}
