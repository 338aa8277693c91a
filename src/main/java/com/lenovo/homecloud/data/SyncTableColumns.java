/*
 * Exposes the content URI that callers pass to the provider to read and change the synctable
 * table.
 */
package com.lenovo.homecloud.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI of the synctable table.
 */
public final class SyncTableColumns implements BaseColumns {
	public SyncTableColumns() {
    	
    }
    public static final Uri CONTENT_URI = Uri.parse("content://com.lenovo.homecloud.data.HomeCloud/synctable");
}
