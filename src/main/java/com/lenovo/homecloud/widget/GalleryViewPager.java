package com.lenovo.homecloud.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager of zoomable pictures. While the shown picture (mCurrentView, set by the adapter) is
 * zoomed in, a drag pans it; only a drag past its edge turns the page.
 */
public class GalleryViewPager extends ViewPager {

    public TouchImageView mCurrentView;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // A finger moving right (dx > 0) asks for the picture's left part, hence -dx.
        if (mCurrentView != null && mCurrentView.canScrollHorizontally(-dx)) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
