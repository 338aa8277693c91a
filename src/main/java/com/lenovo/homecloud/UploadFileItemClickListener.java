/*
 * On the upload screen, a tap on a readable directory opens it. Every item in the old list is
 * unselected, the title and select-all button go back to their default wording, and the directory
 * is listed with the application context and bound to the view. Taps on files or unreadable
 * directories only log the paths.
 */
package com.lenovo.homecloud;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.content.FileListItem;

import java.io.File;
import java.util.List;

class UploadFileItemClickListener implements AdapterView.OnItemClickListener {

	final LocalFileUploadActivity activity;
	
	UploadFileItemClickListener(LocalFileUploadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		File file = ((FileListItem) activity.fileList.get(position)).getFile();
		Log.i("llx", "当前路径为"+((FileListItem) activity.fileList.get(position)).getPath());
		Log.i("llx", "点击的list为"+file.getPath());
		if (file.isDirectory() && file.canRead()) {
			for(FileListItem i : (List<FileListItem>) activity.fileList) {
				i.setSelected(false);
			}
			activity.titleView.setText(activity.getResources().getString(R.string.file_list_pleaseSelect));
			activity.selectAllButton.setText(activity.getResources().getString(R.string.file_list_selectall));
			activity.currentDir = file;
			activity.fileList = activity.buildFileList(activity.getApplicationContext(), activity.currentDir, 0, 0);
			activity.setupListView();
		}
		
	}

}
