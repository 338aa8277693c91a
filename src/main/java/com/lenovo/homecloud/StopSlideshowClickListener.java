/*
 * Click listener that ends the slideshow through stopSlideshow and does nothing when no slideshow
 * is running.
 */
package com.lenovo.homecloud;

import android.view.View;

class StopSlideshowClickListener implements View.OnClickListener {

    final PicturePlayActivity activity;

    StopSlideshowClickListener(final PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.slideshowActive) {
            this.activity.stopSlideshow();
        }
    }
}
