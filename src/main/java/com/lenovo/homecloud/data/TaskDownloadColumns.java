/*
 * Exposes the content URI that callers pass to the provider to read and change the taskdownload
 * table, plus BaseColumns' _ID name.
 */
package com.lenovo.homecloud.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI of the taskdownload table.
 */
public final class TaskDownloadColumns implements BaseColumns {
	public TaskDownloadColumns() {
    	
    }
    public static final Uri CONTENT_URI = Uri.parse("content://com.lenovo.homecloud.data.HomeCloud/taskdownload");
}
