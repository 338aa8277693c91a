/*
 * Page change listener for the upload pager. On each selection it records the current page and
 * restores the title from that page's stored selected count. It then updates the tabs and sets the
 * select-all label from the page's all-selected state. The scroll callbacks are empty.
 */
package com.lenovo.homecloud;

import android.support.v4.view.ViewPager;

import com.lenovo.homecloud.view.BasePageView;

/**
 * View pager listener to change select all button text.
 */
class UploadPageChangeListener implements ViewPager.OnPageChangeListener {

    final UpLoadActivity activity;

    UploadPageChangeListener(UpLoadActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        // The current page is stored so SelectAllReceiver writes its next count into this page's
        // slot.
        activity.currentPage = position;
        
        // This uses the same rule as SelectAllReceiver: 0 shows please-select, 1 to 998 show the
        // count in parentheses, and 999 or more show the more-items text.
        if (activity.selectedCounts[position] == 0) {
            activity.titleView.setText(activity.getResources().getString(R.string.file_list_pleaseSelect));
        } else if (activity.selectedCounts[position] < 999) {
            activity.titleView.setText(activity.getResources().getString(R.string.file_list_hasSelect) + "(" + activity.selectedCounts[position]
            + ")");
        } else {
            activity.titleView.setText(activity.getResources().getString(R.string.file_list_hasSelect)
                    + activity.getResources().getString(R.string.file_list_upload_more));
        }
    
        activity.updateTabs(position);        
        
        // The button follows isAllSelected: select-all when not every item is selected,
        // cancel-all when all are.
        if (!((BasePageView)activity.pages.get(position)).isAllSelected()) {
            activity.selectAllButton.setText(activity.getResources().getString(R.string.file_list_selectall));
        } else {
            activity.selectAllButton.setText(activity.getResources().getString(R.string.file_list_cancelall));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
