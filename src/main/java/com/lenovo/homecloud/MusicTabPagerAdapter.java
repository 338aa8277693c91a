/*
 * Pager adapter over a fixed list of page views, where each view is its own page key.
 * instantiateItem adds the view to the pager and returns it, so isViewFromObject can compare by
 * identity. destroyItem removes the view from the pager but keeps it in the list for later reuse.
 */
package com.lenovo.homecloud;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class MusicTabPagerAdapter extends PagerAdapter {
    public List pages;
    final MusicTabActivity activity;

    public MusicTabPagerAdapter(MusicTabActivity activity,List pages) {
        this.activity = activity;
        this.pages = pages;
    }

    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(((View) this.pages.get(position)));
    }

    public void finishUpdate(View container) {
    }

    public int getCount() {
        return this.pages.size();
    }

    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(((View) this.pages.get(position)), 0);
        return this.pages.get(position);
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Nothing is saved, so restoreState has nothing to read.
     */
    public Parcelable saveState() {
        return null;
    }

    public void startUpdate(View container) {
    }
}
