/*
 * Lazily created singleton holding the most recently created ServerContext. getServerContext makes
 * a new context on each call, navigates first to the server named by the session token and then to
 * the requested bookmark, and returns the context or null. The listener methods act on whichever
 * context was created last, even one whose navigation failed. Failures are reported through
 * MediaControlResult, which getLastResult exposes.
 */
package com.lenovo.homecloud.browse2;

import com.lenovo.homecloud.data.SessionState;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.ServerStatusListener;
import com.pv.twonky.mediacontrol.WellKnownBookmark;
import com.pv.util.Log;

public class ServerContextManager {

    private static ServerContextManager instance = null;
    private ServerContext serverContext = null;
    private String serverMark = null;

    private ServerContextManager () {}

    public static ServerContextManager getInstance () {
        if (instance == null) {
            instance = new ServerContextManager ();
        }
        return instance;
    }

    /**
     * Returns null if context creation, the session token, or either navigation step fails; a
     * missing token also sets the last result to DEVICE_GONE.
     */
    public ServerContext getServerContext (Bookmark bookmark){
        ServerContext serverContext1 = null;
        if(serverContext != null){
            Log.e ("GetServerContext", "mServerContext.isClosed() = " + serverContext.isClosed());
        }
        serverContext = MediaControl.createServerContext();
        if(serverContext == null) {
            Log.e ("GetServerContext", "Error creating context: " + MediaControlResult.getLastResult());
        }else {
            serverContext.fireKnownServers();
            serverMark = SessionState.getSessionToken();
            if (serverMark == null) {
                com.pv.util.Log.e ("GetServerContext", "mServermark is null");
                MediaControlResult.setLastResult (MediaControlResult.DEVICE_GONE);
            } else if (!serverContext.goBookmark (Bookmark.toBookmark (serverMark))) {
                com.pv.util.Log.e ("GetServerContext", "Couldn't navigate to server bookmark.");
            } else if (!serverContext.goBookmark (bookmark)) {
                com.pv.util.Log.e ("GetServerContext", "Couldn't navigate to server bookmark.");
            } else {
                // Only ordinary bookmarks get the extra goDirectory() step; a WellKnownBookmark
                // target is returned as reached.
                if (!(bookmark instanceof WellKnownBookmark)) {
                    serverContext.goDirectory ();
                }
                serverContext1 = serverContext;
            }
        }
        return serverContext1;
    }

    /**
     * Has no effect until getServerContext has created a context.
     */
    public void addServerStatusListener (ServerStatusListener serverStatusListener){
        if (serverContext != null) {
            Log.d ("GetServerContext", "addServerStatusListener");
            serverContext.addServerStatusListener (serverStatusListener);
        }
    }

    /**
     * Reports the static result of the latest MediaControl call, including DEVICE_GONE set by
     * getServerContext.
     */
    public MediaControlResult getLastResult() {
        return MediaControlResult.getLastResult();
    }

    public void removeServerStatusListener(ServerStatusListener serverStatusListener) {
        if (serverContext != null) {
            Log.d ("GetServerContext", "removeServerStatusListener");
            serverContext.removeServerStatusListener (serverStatusListener);
        }
    }
}
