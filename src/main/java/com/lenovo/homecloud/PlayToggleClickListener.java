package com.lenovo.homecloud;

import android.view.View;

class PlayToggleClickListener implements View.OnClickListener {

    final PicturePlayActivity activity;

    PlayToggleClickListener(final PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Stopping goes through stopSlideshow. Starting hides pager, controls and bars (8 is GONE,
        // 0 VISIBLE), posts the slideshow runnable at once and broadcasts the playing state.
        if (this.activity.slideshowActive) {
            this.activity.stopSlideshow();
        } else {
            this.activity.pager.setVisibility(8);
            this.activity.rightButton.setVisibility(8);
            this.activity.titleArea.setVisibility(8);
            this.activity.slidingDrawer.setVisibility(8);
            this.activity.slideshowActive = true;
            this.activity.autoDisplayButton.setVisibility(0);
            this.activity.handler.post(this.activity.slideshowTask);
            this.activity.broadcastPlaybackState("action_media_to_renderer_playing", new long[0]);
        }

    }
}
