/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each page object is the view itself: it is
 * added to the pager when instantiated and removed when destroyed. saveState returns null and
 * restoreState does nothing, so no pager state is kept.
 */
package com.lenovo.homecloud;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class MainPagerAdapter extends PagerAdapter {
  final MainActivity activity;
  public List pages;

  public MainPagerAdapter(MainActivity paramMainActivity, List paramList) {
    this.activity = paramMainActivity;
    this.pages = paramList;
  }

  public void destroyItem(View paramView, int paramInt, Object paramObject) {
    ((ViewPager)paramView).removeView((View)this.pages.get(paramInt));
  }

  public void finishUpdate(View paramView) {
  }

  public int getCount() {
    return this.pages.size();
  }

  public Object instantiateItem(View paramView, int paramInt) {
    ((ViewPager)paramView).addView((View)this.pages.get(paramInt), 0);
    // The view itself is returned as the page key, so instantiateItem and isViewFromObject must
    // keep agreeing on that.
    return this.pages.get(paramInt);
  }

  public boolean isViewFromObject(View paramView, Object paramObject) {
    // Reference equality works only because each page's object is its own view.
    return paramView == paramObject;
  }

  public void restoreState(Parcelable paramParcelable, ClassLoader paramClassLoader) {
  }

  public Parcelable saveState() {
    return null;
  }

  public void startUpdate(View paramView) {
  }
}
