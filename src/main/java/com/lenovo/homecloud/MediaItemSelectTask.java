/*
 * Opens the row at index on the server. In playlist mode a playlist is recorded through
 * logSelection. Otherwise, when only files are selectable, a non-directory is recorded. A
 * directory is entered and its first page loaded, and a bookmark taken beforehand restores the
 * position when loading returns false. A failed goIndex does nothing.
 */
package com.lenovo.homecloud;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ObjectType;
import com.pv.twonky.metadata.MediaObjectMetadata;

class MediaItemSelectTask implements Runnable {
  private final int index;
  final MediaItemSelector selector;

  MediaItemSelectTask(MediaItemSelector paramMediaItemSelector, int paramInt) {
    this.selector = paramMediaItemSelector;
    this.index = paramInt;
  }

  public void run() {
    if (this.selector.server.goIndex(this.index)) {
      boolean bool = this.selector.server.isDirectory();
      // In playlist mode a row that is not a playlist falls through, so only a directory is opened
      // and a plain file is ignored.
      if (this.selector.playlistMode) {
        if (ObjectType.fromString(this.selector.server.extractMetadata(MediaObjectMetadata.OBJECT_TYPE, 0)) == ObjectType.PLAYLIST) {
          this.selector.logSelection();
          return;
        }
      } else if ((this.selector.selectFilesOnly) && (!bool)) {
        this.selector.logSelection();
        return;
      }
      if (bool) {
        Bookmark localBookmark = this.selector.server.getBookmark();
        this.selector.server.goDirectory();
        // go back to where we were if the directory could not be loaded
        if ((!this.selector.loadMediaItems()) && (localBookmark != null))
          this.selector.server.goBookmark(localBookmark);
      }
    }
  }
}
