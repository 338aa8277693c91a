package com.lenovo.homecloud;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lenovo.homecloud.content.FileListItem;

import java.io.File;

class LocalFileItemClickListener implements AdapterView.OnItemClickListener {

	final LocalFileListActivity activity;
	
	LocalFileItemClickListener(LocalFileListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		File file = ((FileListItem) activity.fileList.get(position)).getFile();
		// Readable directories are opened in place. Anything else, including an unreadable
		// directory, is handed to a viewer app.
		if (file.isDirectory() && file.canRead()) {
			activity.currentDir = file;
			activity.fileList = activity.buildFileList(activity, activity.currentDir, 0, 0);
			activity.setupListView();
		} else {
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				// The type comes from everything after the last dot, so "a.tar.gz" looks up
				// "gz". A name with no dot shows the no-app toast instead.
				int pos = file.getName().lastIndexOf(".");
				if(pos!= -1){
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(pos+1).toLowerCase()); 
					intent.setDataAndType(Uri.fromFile(file), mimeType); 
					activity.startActivity(intent);
				}else{
					Toast.makeText(activity.getApplicationContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
				}
			}catch(ActivityNotFoundException e){
				// Raised when no installed app handles the intent.
				Toast.makeText(activity.getApplicationContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				// other failures also tell the user the file could not be opened
				Toast.makeText(activity.getApplicationContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
			}
		}
		
	}


}
