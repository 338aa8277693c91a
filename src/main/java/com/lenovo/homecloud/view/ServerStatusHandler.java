/*
 * Server listener for a BasePageView that reacts only to server updates, by logging and marking
 * the page for refresh. Lost, detected and offline-loaded events do nothing.
 */
package com.lenovo.homecloud.view;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.ServerStatusListener;
import com.pv.util.Log;

import java.util.Set;

class ServerStatusHandler implements ServerStatusListener {

    final BasePageView view;

    ServerStatusHandler(BasePageView view) {
        this.view = view;
    }

    @Override
    public void onServerLost(ServerContext context, Bookmark bookmark) {
    }

    @Override
    public void onServerDetected(ServerContext context, Bookmark bookmark) {
    }

    @Override
    public void onServerOfflineLoaded(ServerContext context, Bookmark bookmark) {
    }

    @Override
    public void onServerUpdated(ServerContext context, Bookmark bookmark,
            Set set) {
        Log.e("ServerStatusListener", "onServerUpdated");
        // Written straight to the public field; nothing reloads here. The change takes effect only
        // when the page next checks the flag, as PictureAlbumView does in onResume.
        view.needRefresh = true;
    }

}
