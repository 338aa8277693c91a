/*
 * Keeps MusicTabActivity in step with its pager. When a page is selected, the old page is paused,
 * the new index is stored and the new page is resumed, with one matching tab marked selected.
 */
package com.lenovo.homecloud;

import android.support.v4.view.ViewPager;

import com.lenovo.homecloud.view.BasePageView;

public class MusicTabPageChangeListener implements ViewPager.OnPageChangeListener {
    final MusicTabActivity activity;

    public MusicTabPageChangeListener(MusicTabActivity activity) {
        this.activity = activity;
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        ((BasePageView)this.activity.pages.get(this.activity.currentPage)).onPause();
        // The old page was paused just above, before this overwrite, because currentPage is the
        // only record of which page that was.
        this.activity.currentPage = position;
        // Position 0 maps to the song tab, 1 to the artist tab and 2 to the album tab; any other
        // position resumes no page and changes no tab.
        switch (position) {
            case 0:
                ((BasePageView)this.activity.pages.get(0)).onResume();
                this.activity.songTab.setSelected(true);
                this.activity.albumTab.setSelected(false);
                this.activity.artistTab.setSelected(false);
                break;
            case 1:
                ((BasePageView)this.activity.pages.get(1)).onResume();
                this.activity.artistTab.setSelected(true);
                this.activity.albumTab.setSelected(false);
                this.activity.songTab.setSelected(false);
                break;
            case 2:
                ((BasePageView)this.activity.pages.get(2)).onResume();
                this.activity.albumTab.setSelected(true);
                this.activity.songTab.setSelected(false);
                this.activity.artistTab.setSelected(false);
                break;
            default:
                break;
        }
    }
}
