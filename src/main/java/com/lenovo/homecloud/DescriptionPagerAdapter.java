/*
 * Pager adapter that serves a fixed list of prebuilt views, one per agreement page. Each view is
 * added to the ViewPager when it is instantiated and removed when it is destroyed. The view itself
 * is the page's key object.
 */
package com.lenovo.homecloud;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Adapter class for the user agreement pages.
 */
public class DescriptionPagerAdapter extends PagerAdapter {

    final DescriptionTabActivity activity;

    /**
     * Every element must be a View, because destroyItem and instantiateItem cast to it. Positions
     * index this list directly.
     */
    public List pages = null;

    public DescriptionPagerAdapter(DescriptionTabActivity activity, List list) {
        this.activity = activity;
        pages = list;
    }

    @Override
    public void destroyItem(View v, int position, Object arg) {
        ((ViewPager)v).removeView((View)pages.get(position));
    }

    @Override
    public void finishUpdate(View v) {

    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View v, int position) {
        ((ViewPager)v).addView((View)pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View v, Object arg) {
        // This match holds because instantiateItem returns the page view itself as the key.
        return v == arg;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null means no pager state is saved or restored.
        return null;
    }

    @Override
    public void startUpdate(View v) {

    }

}
