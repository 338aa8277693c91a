/*
 * Keeps the video tab screen's pages and tab headers in step with the pager. On selection the
 * previously current page is paused and currentPage updated; for positions 0 and 1 the new page is
 * resumed and its tab header alone marked selected.
 */
package com.lenovo.homecloud;

import android.support.v4.view.ViewPager;

import com.lenovo.homecloud.view.BasePageView;

public class VideoTabPageListener implements ViewPager.OnPageChangeListener {
  
  final VideoTabActivity activity;
  
  public VideoTabPageListener(VideoTabActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {
    
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    ((BasePageView) activity.pages.get(activity.currentPage)).onPause();
    // Assigned only after the old page is paused, because the pause reads the previous value.
    activity.currentPage = position;
    switch (position) {
      case 0:
        ((BasePageView) activity.pages.get(0)).onResume();
        activity.tabAlbum.setSelected(true);
        activity.tabAll.setSelected(false);
        
        break;

      case 1:
        ((BasePageView) activity.pages.get(1)).onResume();
        activity.tabAll.setSelected(true);
        activity.tabAlbum.setSelected(false);
        
        break;   
      }
    
  }

}
