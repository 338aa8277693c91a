package com.lenovo.homecloud;

import android.view.View;

class ImageClickListener implements View.OnClickListener {

    final PlayPagerAdapter pagerAdapter;

    ImageClickListener(final PlayPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onClick(View view) {
        // A tap toggles both bars together. Only the title bar's state is tested, so the bottom
        // bar follows it.
        if (this.pagerAdapter.activity.titleArea.getVisibility() == View.VISIBLE) {
            this.pagerAdapter.activity.titleArea.setVisibility(View.GONE);
            this.pagerAdapter.activity.slidingDrawer.setVisibility(View.GONE);
        } else {
            this.pagerAdapter.activity.titleArea.setVisibility(View.VISIBLE);
            this.pagerAdapter.activity.slidingDrawer.setVisibility(View.VISIBLE);
        }

    }
}
