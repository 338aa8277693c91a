/*
 * Flags the artist page for reload when the music refresh action arrives. The reload itself waits
 * for the page's next onResume, and other actions are ignored.
 */
package com.lenovo.homecloud.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.homecloud.content.AppPaths;

class RefreshBroadcastReceiver extends BroadcastReceiver {
    final ArtistListPage page;

    RefreshBroadcastReceiver(ArtistListPage page) {
        super();
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPaths.musicRefreshAction.equals(intent.getAction())) {
            page.needRefresh = true;
        }
    }
}
