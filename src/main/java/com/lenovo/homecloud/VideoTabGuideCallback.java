/*
 * On a text selection while the guide_video_all preference is true, shows the video tab guide,
 * then clears and commits that flag so later selections do nothing.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.view.OnTextSelectedListener;

class VideoTabGuideCallback implements OnTextSelectedListener {
    private final VideoTabActivity videoTabActivity;

    VideoTabGuideCallback(final VideoTabActivity videoTabActivity) {
        this.videoTabActivity = videoTabActivity;
    }

    @Override
    public void onTextSelected(String text) {
        // The flag is checked on every selection, and only the first selection that finds it true
        // acts.
        if (SharedPrefsHelper.getBooleanValue("guide_video_all")) {
            videoTabActivity.setGuideVisibility(View.VISIBLE);
            SharedPrefsHelper.setBooleanValue("guide_video_all", false);
            SharedPrefsHelper.commitPreferences();
        }
    }
}
