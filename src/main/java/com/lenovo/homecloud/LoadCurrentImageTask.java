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
        // remote URL, while loading uses the file name.
        if (!TextUtil.isImageMime(((MediaDataM) activity.mediaList.get(activity.currentIndex)).getRemoteUrl())) {
            Toast.makeText(activity.getApplication(),R.string.format_not_support,Toast.LENGTH_SHORT).show();
        }
        activity.imageFetcher.loadImage(((MediaDataM) activity.mediaList.get(activity.currentIndex)).getFileName(), activity.autoDisplayButton, activity.pageCallback);
    }
}
