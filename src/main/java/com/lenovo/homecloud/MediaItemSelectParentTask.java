/*
 * Moves the selector's server up one level and reloads the list. If the reload returns false, it
 * navigates back to the saved bookmark, when one exists.
 */
package com.lenovo.homecloud;

import com.pv.twonky.mediacontrol.Bookmark;

class MediaItemSelectParentTask implements Runnable {
  final MediaItemSelector selector;

  MediaItemSelectParentTask(MediaItemSelector paramMediaItemSelector) {
    this.selector = paramMediaItemSelector;
  }

  public void run() {
    Bookmark localBookmark = this.selector.server.getBookmark();
    this.selector.server.goParent();
    if((!this.selector.loadMediaItems()) && (localBookmark != null))
        this.selector.server.goBookmark(localBookmark);
  }
}
