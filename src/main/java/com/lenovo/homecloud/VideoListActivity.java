/*
 * Shows a video album inside the app's common title bar. The album name and a serialized Bookmark
 * come from the launching intent, and the list view is built from that bookmark, the inherited
 * playControl and a cached ImageFetcher. Lifecycle callbacks pass pause, resume, stop and destroy
 * on to the list view and the fetcher. A result for request code 1 gives marks that are handed to
 * playControl to play on a renderer.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lenovo.homecloud.pictures.uitls.ImageCache;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;
import com.lenovo.homecloud.view.VideoAllView;
import com.pv.twonky.mediacontrol.Bookmark;

public class VideoListActivity  extends BaseActivity {
	private VideoAllView videoListView;
	private String albumName = null;
	private Bookmark bookmark;
	private ImageFetcher imageFetcher;
	private Context context;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 1 is handled; on RESULT_OK the returned "bookmark" and "mediamark"
            // extras are played through playControl with the activity as context.
            case 1:
                if (RESULT_OK == resultCode) {
                    final String mediamark = data.getStringExtra("mediamark");
                    final String bookmark = data.getStringExtra("bookmark");
                    playControl.playToRenderer(bookmark, mediamark, context, 2);
                } else {
                    Log.e("VideoListActivity", "get default rendener mark error!!!");
                }
                break;
            default:
                break;
        }
    } 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.common_title);
		// Set before initViews, because the list view is built with this context.
		context = this;
		// Extras must be read before initViews, which uses albumName for the title and the
		// bookmark for the list.
		loadIntentExtras();
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (videoListView != null) {
			videoListView.onDestroy();
		}
		// imageFetcher is assumed non-null here because initViews creates it in onCreate.
		imageFetcher.closeCache();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (videoListView != null) {
			videoListView.onShow();
		}
		imageFetcher.setPauseWork(false);
		// Makes pending fetch tasks stop early while the screen is hidden; onResume turns this off
		// again.
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (videoListView != null) {
			videoListView.onResume();
		}
		imageFetcher.setExitTasksEarly(false);
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (videoListView != null) {
			videoListView.onPause();
		}
		imageFetcher.clearCache();
		super.onStop();
	}

	private void loadIntentExtras() {
		this.albumName = this.getIntent().getStringExtra("albumName");
		// The intent must carry extras, and the "bookmark" entry must be a serialized Bookmark, or
		// this cast or lookup fails.
		this.bookmark = (Bookmark) this.getIntent().getExtras().getSerializable("bookmark");
	}
	private void initViews() {

		 setupTitleBar(albumName,
		 R.drawable.back_button_selector, 0);

		ImageCache.ImageCacheParams cacheParam = new ImageCache.ImageCacheParams(
				this.getApplicationContext(), "image");
		cacheParam.setMemCacheSizePercent(0.25f);

		imageFetcher = new ImageFetcher(this.getApplicationContext(), 120);
		imageFetcher.setLoadingImage(R.drawable.video_default);
		imageFetcher.addImageCache(cacheParam);

		videoListView = new VideoAllView(context, this.bookmark, playControl, imageFetcher);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.BELOW, R.id.title_area);
		videoListView.setLayoutParams(p);
		((RelativeLayout) getContentView(this)).addView(videoListView, 1, p);

	}
}
