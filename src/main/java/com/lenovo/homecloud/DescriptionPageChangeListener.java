/*
 * Tracks the current page of the description pager and closes the activity with RESULT_OK when the
 * user starts a drag while on page 3 with the touched flag set.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public class DescriptionPageChangeListener implements OnPageChangeListener{
    
    final DescriptionTabActivity activity;
    
    
    public DescriptionPageChangeListener( DescriptionTabActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {   
            case ViewPager.SCROLL_STATE_DRAGGING: // 滑动，1
                // dragging on the last page closes the description
                if (activity.currentPage == 3 && activity.touched == true) {
                    // Both conditions must hold: currentPage equal to 3 and touched true. A drag
                    // on any other page only scrolls.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override
    public void onPageSelected(int position) {
        // currentPage changes only here, so the drag check reads the page selected last.
        activity.currentPage = position;
    }
}
