/*
 * Pager adapter for the transfer-queue tabs that serves a fixed list of page views. Each view is
 * added to the pager when instantiated and removed when destroyed, and the view is its own key.
 */
package com.lenovo.homecloud;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * The adapter for transfer queue.
 */
class TaskPagerAdapter extends PagerAdapter {

    final TaskActivity activity;

    /**
     * Every element must be a View, because destroyItem and instantiateItem cast to it.
     */
    private List pages = null;

    /**
     * Constructor
     * 
     * @param activity The activity
     * @param list All view list of each tab
     */
    public TaskPagerAdapter(TaskActivity activity, List list) {
        this.activity = activity;
        pages = list;
    }

    @Override
    public void destroyItem(View v, int position, Object arg) {
        ((ViewPager) v).removeView((View) pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View v, int position) {
        ((ViewPager) v).addView((View) pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View v, Object arg) {
        // This match holds because instantiateItem returns the view itself.
        return v == arg;
    }

}
