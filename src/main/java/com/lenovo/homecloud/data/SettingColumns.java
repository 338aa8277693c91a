/*
 * Exposes the content URI that callers pass to the provider to read and change the setting table.
 */
package com.lenovo.homecloud.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI of the setting table.
 */
public final class SettingColumns implements BaseColumns {
    public SettingColumns() {
    	
    }
    public static final Uri CONTENT_URI = Uri.parse("content://com.lenovo.homecloud.data.HomeCloud/setting");
}
