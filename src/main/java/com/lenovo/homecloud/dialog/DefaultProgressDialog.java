/*
 * CircleProgressDialog returned by createCircleProgressDialog; it also ignores search-key requests
 * by returning false.
 */
package com.lenovo.homecloud.dialog;

import android.content.Context;

class DefaultProgressDialog extends CircleProgressDialog {
    DefaultProgressDialog(Context context) {
        super(context);
    }

    public boolean onSearchRequested() {
        return false;
    }
}
