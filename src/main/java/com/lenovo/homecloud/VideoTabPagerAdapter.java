/*
 * Pager adapter over a fixed list of views held by the video tab screen, using the older
 * View-container callbacks. instantiateItem adds the view at index 0 and returns the view itself
 * as the page key, so isViewFromObject is a plain identity check.
 */
package com.lenovo.homecloud;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class VideoTabPagerAdapter extends PagerAdapter {
  
  final VideoTabActivity activity;
  public List views;
  
  public VideoTabPagerAdapter(VideoTabActivity activity, List views) {
    this.activity = activity;
    this.views = views;
  }

  /**
   * Only detaches the view from the pager; it stays in the list so instantiateItem can add it
   * again.
   */
  @Override
  public void destroyItem(View container, int position, Object object) {
    ((ViewPager) container).removeView((View) views.get(position));
  }
  
  @Override
  public void finishUpdate(View container) {

  }

  @Override
  public int getCount() {
    return views.size();
  }

  @Override
  public Object instantiateItem(View container, int position) {
    ((ViewPager) container).addView((View) views.get(position), 0);
    return views.get(position);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
    
  }

  @Override
  public Parcelable saveState() {
    // No pager state is saved, so restoreState has nothing to read.
    return null;
  }

  @Override
  public void startUpdate(View container) {
    
  }

}
