package com.lenovo.homecloud;

import android.widget.Toast;

import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.display.TextUtil;

/**
 * Loads the entry at currentIndex into the image fetcher.
 */
class LoadCurrentImageTask implements Runnable {
    final PicturePlayActivity activity;

    LoadCurrentImageTask(PicturePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // An unsupported type only shows a toast, and loading still goes ahead. The check uses the
        // MIME type, while loading uses the URL.
        if (!TextUtil.isImageMime(((MediaDataM) activity.mediaList.get(activity.currentIndex)).getMimeType())) {
            Toast.makeText(activity.getApplication(),R.string.format_not_support,Toast.LENGTH_SHORT).show();
        }
        activity.imageFetcher.loadImage(((MediaDataM) activity.mediaList.get(activity.currentIndex)).getUrl(), activity.autoDisplayButton, activity.pageCallback);
    }
}
