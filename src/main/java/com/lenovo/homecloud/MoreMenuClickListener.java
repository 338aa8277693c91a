/*
 * Forwards a click on the more button to the activity's toggleMoreMenu, passing the clicked view
 * along.
 */
package com.lenovo.homecloud;

import android.view.View;

class MoreMenuClickListener implements View.OnClickListener {

    final PicturePlayActivity activity;

    MoreMenuClickListener(final PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.toggleMoreMenu(view);
    }
}
