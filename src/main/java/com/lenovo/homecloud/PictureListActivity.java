/*
 * Shows every picture of one album: the album name becomes the title, and a PictureAllPage built
 * with the album's bookmark and an ImageFetcher fills the area below the title bar. The lifecycle
 * methods drive the fetcher: onResume lets tasks run again, onPause stops them early and flushes
 * the cache, onStop clears the cache and onDestroy closes it.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.lenovo.homecloud.pictures.cache.CacheUtils;
import com.lenovo.homecloud.pictures.uitls.ImageCache.ImageCacheParams;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;
import com.lenovo.homecloud.view.PictureAllPage;
import com.pv.twonky.mediacontrol.Bookmark;

/**
 * 查看相册内的全部图片
 */
public class PictureListActivity extends BaseActivity {
	private Bookmark bookmark;
	private String albumName;
	private PictureAllPage pictureView;
	private Context context;
    private ImageFetcher imageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		context = this;
		initData();
		initViews();
	}

	private void initData() {
        // Thumbnail size handed to ImageFetcher for every image on this page.
        int imageThumbSize = 160;
		ImageCacheParams cacheParams =
	            new ImageCacheParams(getApplicationContext(), "image_list");
	    cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

	    imageFetcher = new ImageFetcher(getApplicationContext(), imageThumbSize);
	    imageFetcher.setLoadingImage(R.drawable.picture_default);
	    imageFetcher.addImageCache(cacheParams);
		albumName = getIntent().getStringExtra("albumName");
		Bundle bundle = getIntent().getExtras();
	    // getExtras must be non-null: the album's Bookmark is required as a Serializable
	    // "bookmark" extra.
	    bookmark = (Bookmark) bundle.getSerializable("bookmark");
	}
	

	private void initViews() {
		setupTitleBar(albumName, R.drawable.back_button_selector, 0);
		pictureView = new PictureAllPage(context, bookmark,imageFetcher);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Kept below the title area and inserted as child 1 of the root RelativeLayout.
		params.addRule(RelativeLayout.BELOW, R.id.title_area);
		pictureView.setLayoutParams(params);
		((RelativeLayout) getContentView(this)).addView(pictureView, 1, params);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		}
	}


    @Override
    protected void onResume() {
        if (pictureView != null) {
        	pictureView.onResume();
        }
        super.onResume();
        CacheUtils.getCacheDirectory(this);
        // Undoes the setExitTasksEarly(true) from onPause, so fetches run again after a pause.
        imageFetcher.setExitTasksEarly(false);
    }
    

    @Override
    public void onPause() {
        super.onPause();
        // Pause is cleared before tasks are told to exit early and the cache is flushed.
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageFetcher.closeCache();
        // The page is destroyed after the fetcher's cache has been closed.
        pictureView.onDestroy();
    }

	@Override
	protected void onStop() {
		super.onStop();
		imageFetcher.clearCache();
	}

}
