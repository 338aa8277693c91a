package com.lenovo.homecloud;

import android.view.View;

class PlayToggleClickListener implements View.OnClickListener {

    final PicturePlayActivity activity;

    PlayToggleClickListener(final PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Stopping goes through stopSlideshow. Starting hides pager, controls and bars, posts the
        // slideshow runnable at once and broadcasts the playing state.
        if (this.activity.slideshowActive) {
            this.activity.stopSlideshow();
        } else {
            this.activity.pager.setVisibility(View.GONE);
            this.activity.rightButton.setVisibility(View.GONE);
            this.activity.titleArea.setVisibility(View.GONE);
            this.activity.slidingDrawer.setVisibility(View.GONE);
            this.activity.slideshowActive = true;
            this.activity.autoDisplayButton.setVisibility(View.VISIBLE);
            this.activity.handler.post(this.activity.slideshowTask);
            this.activity.broadcastPlaybackState("action_media_to_renderer_playing", new long[0]);
        }

    }
}
