/*
 * Selects which play method executeAction runs: bookmark, metadata or list.
 */
package com.lenovo.homecloud.browse2;

public enum PlayAction {
    ACTION_PLAY_TO_BOOKMARK, ACTION_PLAY_TO_METADATA, ACTION_PLAY_TO_LIST;
}
