/*
 * Marks a MusicAlbumPage for reload when the music refresh broadcast arrives; the page's onResume
 * reads needRefresh and reloads its list.
 */
package com.lenovo.homecloud.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.homecloud.content.AppPaths;

class MediaChangeReceiver extends BroadcastReceiver {

    final MusicAlbumPage page;

    MediaChangeReceiver(MusicAlbumPage context) {
        super();
        page = context;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        // Only the musicRefreshAction intent sets the flag, and nothing here clears it.
        if (AppPaths.musicRefreshAction.equals(arg1.getAction())) {
            page.needRefresh = true;
        }
    }
}
