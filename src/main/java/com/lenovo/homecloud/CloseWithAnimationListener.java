/*
 * Click handler that closes the upload activity and swaps the default exit transition for the
 * left-in, right-out animations.
 */
package com.lenovo.homecloud;

import android.view.View;

/**
 * Click listener for close with animation.
 */
class CloseWithAnimationListener implements View.OnClickListener {

    final UpLoadActivity activity;

    CloseWithAnimationListener(UpLoadActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        // This runs right after finish so the custom transition replaces the default one for this
        // exit.
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

}
