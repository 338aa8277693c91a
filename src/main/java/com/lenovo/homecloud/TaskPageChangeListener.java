/*
 * Forwards only the settled page index to TaskActivity.updateTabs. Scroll offsets and scroll-state
 * changes are ignored, so the tabs switch when a page is selected, not during a drag.
 */
package com.lenovo.homecloud;

import android.support.v4.view.ViewPager;

/**
 * Keeps TaskActivity's tab buttons on the page the pager shows.
 */
class TaskPageChangeListener implements ViewPager.OnPageChangeListener {
	final TaskActivity activity;

	TaskPageChangeListener(TaskActivity activity) {
		this.activity = activity;
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		activity.updateTabs(position);
	}
}
