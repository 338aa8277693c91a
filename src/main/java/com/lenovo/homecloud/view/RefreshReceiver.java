/*
 * Marks a VideoAlbumView stale when the video refresh broadcast arrives. Only the flag is set
 * here; the reload itself happens on the view's next onResume.
 */
package com.lenovo.homecloud.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.content.AppPaths;

class RefreshReceiver extends BroadcastReceiver {
    final VideoAlbumView album;

    RefreshReceiver(VideoAlbumView album){
        this.album = album;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPaths.videoRefreshAction.equals(intent.getAction())) {

            FileLog.error("VideoAlbumPage", "mBroadcastReceiver mNeedRefresh");
            album.needRefresh = true;

        }
    }
}
