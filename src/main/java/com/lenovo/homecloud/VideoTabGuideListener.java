/*
 * Shows the video tab guide on the first text selection that finds the guide_video_all preference
 * true, then clears and commits the flag so the guide is not shown again.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.view.OnTextSelectedListener;

class VideoTabGuideListener implements OnTextSelectedListener {
    private final VideoTabActivity videoTabActivity;

    VideoTabGuideListener(final VideoTabActivity videoTabActivity) {
        this.videoTabActivity = videoTabActivity;
    }

    @Override
    public void onTextSelected(String text) {
        // Read on every selection; once the flag is false this method does nothing.
        if (SharedPrefsHelper.getBooleanValue("guide_video_all")) {
            videoTabActivity.setGuideVisibility(View.VISIBLE);
            SharedPrefsHelper.setBooleanValue("guide_video_all", false);
            SharedPrefsHelper.commitPreferences();
        }
    }
}
