/*
 * Hands out one lazily created factory whose methods each build a new PlayToTask for a listener
 * and start it at once, passing arguments in the order executeAction unpacks them. The returned
 * task is already executing when the caller receives it.
 */
package com.lenovo.homecloud.browse2;

import java.util.ArrayList;

public class PlayToTaskFactory {

    // singleton object
    private static PlayToTaskFactory instance = null;

    private PlayToTaskFactory() {
    }

    /**
     * The first call creates the instance; later calls return the same one.
     */
    public static PlayToTaskFactory getInstance() {
        if (instance == null) {
            instance = new PlayToTaskFactory();
        }
        return instance;
    }

    public PlayToTask createBookmarkTask(PlayToListener listener, String rendererBookmark, String objectBookmark) {
        PlayToTask task = new PlayToTask(listener);
        // Order must match executeAction: action, renderer bookmark, then the action-specific
        // values.
        task.execute(PlayAction.ACTION_PLAY_TO_BOOKMARK, rendererBookmark, objectBookmark);
        return task;
    }

    public PlayToTask createMetadataTask(PlayToListener listener, String rendererBookmark, String server, String object, String mediaType) {
        PlayToTask task = new PlayToTask(listener);
        task.execute(PlayAction.ACTION_PLAY_TO_METADATA, rendererBookmark, server, object, mediaType);
        return task;
    }

    public PlayToTask createListTask(PlayToListener listener, String rendererBookmark, ArrayList objectList) {
        PlayToTask task = new PlayToTask(listener);
        task.execute(PlayAction.ACTION_PLAY_TO_LIST, rendererBookmark, objectList);
        return task;
    }
}
