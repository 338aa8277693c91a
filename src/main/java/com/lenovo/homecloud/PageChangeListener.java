package com.lenovo.homecloud;

import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.display.TextUtil;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final PicturePlayActivity activity;

    PageChangeListener(final PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentIndex in step with the pager; the menu and slideshow read it.
        this.activity.currentIndex = position;
        // The type check uses getMimeType(). On a non-image item the toast only warns and the
        // page still shows.
        if (!TextUtil.isImageMime(((MediaDataM) this.activity.mediaList.get(position)).getMimeType
                ())) {
            Toast.makeText(this.activity.getApplication(), R.string.format_not_support, Toast
                    .LENGTH_SHORT).show();
        }

    }
}
