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
        // bar follows it (0 VISIBLE, 8 GONE).
        if (this.pagerAdapter.activity.titleArea.getVisibility() == 0) {
            this.pagerAdapter.activity.titleArea.setVisibility(8);
            this.pagerAdapter.activity.slidingDrawer.setVisibility(8);
        } else {
            this.pagerAdapter.activity.titleArea.setVisibility(0);
            this.pagerAdapter.activity.slidingDrawer.setVisibility(0);
        }

    }
}
