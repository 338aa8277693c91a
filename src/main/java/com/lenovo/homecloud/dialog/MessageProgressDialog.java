/*
 * CircleProgressDialog built with its message and cancelable flag up front for
 * createMessageProgressDialog; search-key requests return false.
 */
package com.lenovo.homecloud.dialog;

import android.content.Context;

class MessageProgressDialog extends CircleProgressDialog {
    MessageProgressDialog(Context context, CharSequence msg, boolean isCanceled) {
        super(context, msg, isCanceled);
    }

    public boolean onSearchRequested() {
        return false;
    }
}
