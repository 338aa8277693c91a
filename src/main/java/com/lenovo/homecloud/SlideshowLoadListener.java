/*
 * Handles the outcome of each slideshow image load into autoDisplayButton, using the activity's
 * shared loadingView as its progress indicator. A failure puts the no-photo image in place before
 * the fade, so a broken item still gets its turn on screen.
 */
package com.lenovo.homecloud;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;

/**
 * Drives the slideshow. Success and failure both advance currentIndex and schedule the next
 * load after 3000 ms, but only while slideshowActive is true.
 */
class SlideshowLoadListener implements DisplayListener {

    final PicturePlayActivity activity;

    SlideshowLoadListener(final PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        this.activity.loadingView.setVisibility(View.VISIBLE);
        this.activity.loadingView.sendMessage(1);
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.loadingView.sendMessage(2);
        // The loading view is hidden even after the slideshow stops; only the fade, the index step
        // and the repost depend on slideshowActive.
        if (this.activity.slideshowActive) {
            Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
            this.activity.autoDisplayButton.setAnimation(animation);
            animation.start();
            // Wraps at the end: with 5 items, index 4 goes back to 0, while any other index such
            // as 2 becomes 3.
            if (this.activity.currentIndex == this.activity.mediaList.size() -
                    1) {
                this.activity.currentIndex = 0;
            } else {
                this.activity.currentIndex = this.activity.currentIndex + 1;
            }

            // Reposting here is what keeps the slideshow going; once slideshowActive is false the
            // chain stops.
            this.activity.handler.postDelayed(this.activity.slideshowTask, 3000L);
        }

    }

    @Override
    public void onFail(LoadError error) {
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.loadingView.sendMessage(2);
        // CENTER keeps the no-photo image at its own size; the image and scale type are set even
        // when the slideshow has stopped.
        this.activity.autoDisplayButton.setScaleType(ImageView.ScaleType.CENTER);
        this.activity.autoDisplayButton.setImageResource(R.drawable.no_photo);
        if (this.activity.slideshowActive) {
            Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
            this.activity.autoDisplayButton.setAnimation(animation);
            animation.start();
            if (this.activity.currentIndex == this.activity.mediaList.size() -
                    1) {
                this.activity.currentIndex = 0;
            } else {
                this.activity.currentIndex = this.activity.currentIndex + 1;
            }

            // A failed item is stepped past just like a shown one, so a list made only of broken
            // items keeps cycling.
            this.activity.handler.postDelayed(this.activity.slideshowTask, 3000L);
        }

    }
}
