/*
 * One-shot server listener: when the local media server reports it has started, the listener
 * unregisters itself, so later start events are not delivered to it.
 */
package com.lenovo.homecloud.browse2;

import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerAdapter;
import com.pv.twonky.mediacontrol.MediaControl;

class RendererServerListener extends LocalServerAdapter {

    final RendererManager manager;

    RendererServerListener(RendererManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLocalServerStarted(LocalServer server) {
        MediaControl.getMediaServer().removeLocalServerListener(this);
    }
}
