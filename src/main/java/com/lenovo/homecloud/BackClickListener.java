package com.lenovo.homecloud;

import android.app.Activity;
import android.view.View;

class BackClickListener implements View.OnClickListener {

    final PicturePlayActivity activity;

    BackClickListener(final PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Back first leaves the slideshow. A later press closes the viewer, returning RESULT_OK
        // if anything was deleted.
        if (this.activity.slideshowActive) {
            this.activity.stopSlideshow();
        } else {
            if (this.activity.resultChanged) {
                this.activity.setResult(Activity.RESULT_OK);
            }

            this.activity.finish();
        }

    }
}
