package com.lenovo.homecloud.data;

import android.net.Uri;

/**
 * The table a provider URI names: its last path segment, for example "taskdownload" for
 * content://com.lenovo.homecloud.data.HomeCloud/taskdownload.
 */
class UriInfo {
	final String tableName;

	UriInfo(Uri uri) {
		tableName = uri.getLastPathSegment();
	}
}
