/*
 * Tracks one pager page's image load. It shows that page's loading view while the load runs and
 * reveals the image and the play button when the load ends. Failures are retried up to three times
 * by rebuilding the pager pages, and the retry counter lives on the activity, shared by every
 * page's listener.
 */
package com.lenovo.homecloud;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;
import com.lenovo.homecloud.view.PictureLoading;
import com.lenovo.homecloud.widget.TouchImageView;

class PlayImageLoadListener implements DisplayListener {

    private final PictureLoading loading;
    private final TouchImageView imageView;
    final PlayPagerAdapter pagerAdapter;

    PlayImageLoadListener(final PlayPagerAdapter pagerAdapter, final PictureLoading loading, final TouchImageView imageView) {
        this.pagerAdapter = pagerAdapter;
        this.loading = loading;
        this.imageView = imageView;
    }

    @Override
    public void onStart() {
        this.loading.setVisibility(View.VISIBLE);
        this.loading.sendMessage(1);
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        // A success resets the shared counter, so the next failure starts a fresh round of
        // retries.
        this.pagerAdapter.activity.retryCount = 0;
        this.loading.setVisibility(View.GONE);
        this.loading.sendMessage(2);
        this.pagerAdapter.activity.playButton.setVisibility(View.VISIBLE);
        this.imageView.setScaleType(ImageView.ScaleType.MATRIX);
        this.imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFail(LoadError error) {
        this.loading.setVisibility(View.GONE);
        this.loading.sendMessage(2);
        // Counts 0, 1 and 2 lead to a retry; the fourth failure in a row (counter 3) shows the
        // no-photo image and resets the count. Retries depend on getItemPosition returning
        // POSITION_NONE, which makes every page reload.
        if (this.pagerAdapter.activity.retryCount < 3) {
            this.pagerAdapter.activity.retryCount = this.pagerAdapter.activity.retryCount + 1;
            this.pagerAdapter.activity.pager.getAdapter().notifyDataSetChanged();
        } else {
            this.pagerAdapter.activity.retryCount = 0;
            this.imageView.setScaleType(ImageView.ScaleType.CENTER);
            this.imageView.setImageResource(R.drawable.no_photo);
            this.imageView.setVisibility(View.VISIBLE);
            this.pagerAdapter.activity.playButton.setVisibility(View.VISIBLE);
        }

    }
}
