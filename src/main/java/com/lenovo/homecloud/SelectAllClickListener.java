package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.view.BasePageView;

/**
 * Click listener for select all to select all of items for current tab item.
 */
class SelectAllClickListener implements View.OnClickListener {

    final UpLoadActivity activity;

    SelectAllClickListener(UpLoadActivity activity_) {
        this.activity = activity_;
    }

    /**
     * Calls toggleSelectAll on the current page. Every page must be a BasePageView, or the cast fails.
     */
    @Override
    public void onClick(View v) {
    	((BasePageView)activity.pages.get(activity.viewPager.getCurrentItem())).toggleSelectAll();      
    }
}
