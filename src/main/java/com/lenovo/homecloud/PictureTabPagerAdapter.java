/*
 * Pager adapter over a fixed list of page views, where each page's key object is its own view.
 */
package com.lenovo.homecloud;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class PictureTabPagerAdapter extends PagerAdapter {

    public List views = null;
    final PictureTabActivity activity;

    public PictureTabPagerAdapter(PictureTabActivity activity, List views) {
        this.activity = activity;
        this.views = views;
    }


    /**
     * Removes the view at that position from the pager, while the view stays in the list for later
     * reuse.
     */
    @SuppressWarnings("deprecation")
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView((View) views.get(arg1));
    }

    public void finishUpdate(View arg0) {
    }

    public int getCount() {
        return views.size();
    }

    /**
     * Adds the page view to the pager and returns that same view as its key, which is why
     * isViewFromObject can compare by identity.
     */
    @SuppressWarnings("deprecation")
    public Object instantiateItem(View arg0, int arg1) {

        ((ViewPager) arg0).addView((View) views.get(arg1), 0);

        return views.get(arg1);
    }

    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    /**
     * No adapter state is saved, so restoreState has nothing to read.
     */
    public Parcelable saveState() {
        return null;
    }

    public void startUpdate(View arg0) {
    }

}
