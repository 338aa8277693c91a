/*
 * Dialog that replaces the default back-key handling with two optional hooks, a callback and a
 * listener, which run in that order.
 */
package com.lenovo.homecloud.dialog;

import android.app.Dialog;
import android.content.Context;

public class BackPressDialog extends Dialog {

    protected BackPressCallback backPressCallback;
    protected BackPressListener backPressListener;

    public BackPressDialog(Context context, int theme) {
        super(context, theme);
    }

    public BackPressCallback getBackPressCallback() {
        return this.backPressCallback;
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * Does not call super, so back dismisses only when a listener, such as a helper's dismiss
     * callback, does so; with neither hook set, back does nothing.
     */
    public void onBackPressed() {
        if (this.backPressCallback != null) {
            this.backPressCallback.runBackPress();
        }
        if (this.backPressListener != null) {
            this.backPressListener.onDismissRequested();
        }
    }

    /**
     * Returning false ignores search-key requests.
     */
    public boolean onSearchRequested() {
        return false;
    }
}
