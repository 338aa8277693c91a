/*
 * Builds one full-screen zoomable page for each item in the activity's mediaList for the picture
 * pager. Each page starts its own image load with a PlayImageLoadListener and gets an
 * ImageClickListener that toggles the bars. The page being shown is handed to the GalleryViewPager
 * as its current image view. The count is read live from mediaList, so removals take effect on the
 * next notifyDataSetChanged.
 */
package com.lenovo.homecloud;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.view.PictureLoading;
import com.lenovo.homecloud.widget.BasePagerAdapter;
import com.lenovo.homecloud.widget.GalleryViewPager;
import com.lenovo.homecloud.widget.PlayTouchImageView;
import com.lenovo.homecloud.widget.TouchImageView;

class PlayPagerAdapter extends BasePagerAdapter {

    final PicturePlayActivity activity;

    public PlayPagerAdapter(final PicturePlayActivity activity) {
        // The base adapter also gets mediaList, but this class reads the list through activity.
        super(activity.getApplicationContext(), activity.mediaList);
        this.activity = activity;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return this.activity.mediaList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE, so every notifyDataSetChanged rebuilds all pages. The delete and
        // image-retry paths depend on this.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // A new view is built for each instantiation and nothing is recycled, so every rebuild
        // starts a new image load.
        PlayTouchImageView pageView = new PlayTouchImageView(this.mContext);
        TouchImageView imageView = pageView.getImageView();
        PictureLoading loading = pageView.getPictureLoading();
        pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new ImageClickListener(this));
        this.activity.imageFetcher.loadImage(((MediaDataM) this
                .activity.mediaList.get(position)).getUrl(), imageView, new PlayImageLoadListener(this, loading, imageView));
        ((ViewPager) container).addView(pageView, 0);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).mCurrentView = ((PlayTouchImageView) object).getImageView();
    }
}
