/*
 * Exposes the content URI that callers pass to the provider to read and change the autologin
 * table.
 */
package com.lenovo.homecloud.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI of the autologin table.
 */
public final class AutoLoginColumns implements BaseColumns {
	public AutoLoginColumns() {
    	
    }
    public static final Uri CONTENT_URI = Uri.parse("content://com.lenovo.homecloud.data.HomeCloud/autologin");
}
