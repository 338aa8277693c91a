/*
 * Keeps the picture tab screen in step with its pager: on each selection the previous page is
 * paused, the new page resumed, and only its tab marked selected.
 */
package com.lenovo.homecloud;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.lenovo.homecloud.view.BasePageView;

public class PictureTabPageChangeListener implements OnPageChangeListener {
    final PictureTabActivity activity;

    public PictureTabPageChangeListener(PictureTabActivity activity) {
        this.activity = activity;
    }

    /**
     * Scroll progress and scroll state changes are not used.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * The old page is hidden before currentPage is overwritten. Reversing the order would call
     * onPause on the newly selected page.
     */
    @Override
    public void onPageSelected(int position) {

        ((BasePageView)activity.pages.get(activity.currentPage)).onPause();
        // currentPage is the page that the next selection will pause.
        activity.currentPage = position;

        // Positions map to tabs as 0 photo, 1 time and 2 all; any other position resumes no page
        // and leaves the tabs unchanged.
        switch (position) {
            case 0:
                ((BasePageView)activity.pages.get(0)).onResume();
                activity.tabPhoto.setSelected(true);
                activity.tabAll.setSelected(false);
                activity.tabTime.setSelected(false);

                break;
            case 1:
                ((BasePageView)activity.pages.get(1)).onResume();
                activity.tabTime.setSelected(true);
                activity.tabPhoto.setSelected(false);
                activity.tabAll.setSelected(false);

                break;

            case 2:
                ((BasePageView)activity.pages.get(2)).onResume();
                activity.tabAll.setSelected(true);
                activity.tabPhoto.setSelected(false);
                activity.tabTime.setSelected(false);

                break;
        }

    }

}
