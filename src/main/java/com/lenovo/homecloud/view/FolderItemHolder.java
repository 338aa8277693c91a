/*
 * Caches a folder row's icon, name and share-type text so MediaFolderAdapter.getView can reuse
 * recycled rows.
 */
package com.lenovo.homecloud.view;

import android.widget.ImageView;
import android.widget.TextView;

class FolderItemHolder {
	ImageView logo;
	TextView folderName;
	TextView selectedText;
	final MediaFolderAdapter adapter;

	FolderItemHolder(MediaFolderAdapter adapter) {
		this.adapter = adapter;
	}
}
