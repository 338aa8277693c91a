/*
 * Keeps the main screen header in step with the pager. Page 0 selects the media share button,
 * shows a title with a drop-down icon and makes the title clickable. Page 1 selects the data
 * manager button, shows a plain title and removes the click handler. Either page is then
 * refreshed, and other positions change nothing.
 */
package com.lenovo.homecloud;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.view.BasePageView;

public class MainPageChangeListener implements ViewPager.OnPageChangeListener {
  final MainActivity activity;

  public MainPageChangeListener(MainActivity paramMainActivity) {
    this.activity = paramMainActivity;
  }

  public void onPageScrollStateChanged(int paramInt) {
  }

  public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
  }

  public void onPageSelected(int paramInt) {
    switch (paramInt) {
    case 0:
      this.activity.mediaShareButton.setSelected(true);
      this.activity.dataManagerButton.setSelected(false);
      this.activity.title.setText(R.string.media_share_title);
      this.activity.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_drop_down_icon, 0);
      // The activity handles title taps only on this page; page 1 sets the listener back to null.
      this.activity.title.setOnClickListener(this.activity);
      ((BasePageView)this.activity.pages.get(0)).onRefresh();
      break;
    case 1:
      // The file manager guide appears at most once: the flag is set to false and committed, so
      // later visits to page 1 skip it.
      if (SharedPrefsHelper.getBooleanValue("guide_file_manger")) {
        this.activity.guideFileManager.setVisibility(View.VISIBLE);
        SharedPrefsHelper.setBooleanValue("guide_file_manger", false);
        SharedPrefsHelper.commitPreferences();
      }
      this.activity.mediaShareButton.setSelected(false);
      this.activity.dataManagerButton.setSelected(true);
      this.activity.title.setText(R.string.file_manage_title);
      this.activity.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      this.activity.title.setOnClickListener(null);
      ((BasePageView)this.activity.pages.get(1)).onRefresh();
      break;
    default:
      break;
    }
  }
}
