/*
 * Browses a media server's content for MediaListForOtherDmsActivity through one ServerContext. run
 * creates the context, navigates to the session bookmark and then the activity's bookmark, enters
 * the directory and loads the first page. loadMediaItems turns server rows into MediaDataM entries
 * and reports progress through the activity's handler. Row taps and back navigation arrive through
 * openIndex and runAction, which hand work to the task classes on new threads, except action 1,
 * which runs on the caller's thread.
 */
package com.lenovo.homecloud;

import android.util.Log;

import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.data.SessionState;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;

import java.util.ArrayList;
import java.util.Map;

public class MediaItemSelector implements Runnable {
  /**
   * Bookmark of the object last recorded by logSelection.
   */
  private Bookmark bookmark;
  /**
   * Volatile because cancelLoad is called from another thread while loadMediaItems loops.
   */
  private volatile boolean cancelled;
  final MediaListForOtherDmsActivity activity;
  boolean autoSelect;
  boolean playlistMode;
  boolean ratingContent;
  ServerContext server;
  boolean selectFilesOnly;

  public MediaItemSelector(MediaListForOtherDmsActivity paramMediaListForOtherDmsActivity) {
    this.activity = paramMediaListForOtherDmsActivity;
    this.cancelled = false;
    this.autoSelect = true;
    this.selectFilesOnly = true;
    this.playlistMode = false;
    this.ratingContent = false;
  }

  private void logMessage(String paramString) {
    if (paramString != null)
      Log.d("MediaItemSelect", paramString);
  }

  final void logSelection() {
    // The server must already be positioned on the chosen object, because the bookmark and
    // metadata are read from the current position.
    this.bookmark = this.server.getBookmark();
    String str = this.server.extractMetadata(MediaObjectMetadata.TITLE, 0);
    logMessage("Selected " + this.server.extractMetadata(MediaObjectMetadata.OBJECT_TYPE, 0) + " " + str + ": " + this.bookmark);
  }

  final boolean loadMediaItems() {
    boolean found = false;
   
    // Only the first page is read here; MediaListScrollListener reads the next ones through
    // the activity's serverContext as the list reaches its end.
    this.activity.serverContext = this.server;
    // The loop reads only as many rows as the first page holds.
    int i = this.activity.getPageSize(0);
    // Clearing the flag stops an earlier cancel from aborting this load.
    this.cancelled = false;
    this.activity.handler.sendEmptyMessage(1);
    ArrayList localArrayList = new ArrayList();
    for (int j = 0; j < i; j++) {
      // Indexes where goIndex fails are skipped, so the list can be shorter than the page size.
      if (this.server.goIndex(j)) {
        MediaDataM m = new MediaDataM();
        if (this.server.getBookmark() != null) {
          m.setBookmark(this.server.getBookmark().toString());
        }
        m.setTitle(this.server.extractMetadata(MediaObjectMetadata.TITLE, 0));
        m.setUrl(this.server.
             extractMetadata(MediaResource.RESOURCE_URI, 0));
        // The object type string is stored in objectType; item clicks read it back from there.
        m.setObjectType(this.server.
             extractMetadata(MediaObjectMetadata.OBJECT_TYPE, 0));
        m.setThumbnailUrl(this.server.
             extractMetadata(MediaItemMetadata.ALBUM_ART_URI, 0));
        m.setSourceType(0);
        localArrayList.add(m);
        // Cancellation is checked after each added row. It sends only message 2, which stops the
        // loading view and shows the old list, and returns false without touching the activity's
        // items; callers use that false to go back to a bookmark or close the server.
        if (this.cancelled) {
          this.activity.handler.sendEmptyMessage(2);
          return found;
        }
      }
    }
    this.activity.items = localArrayList;
    // pageOff 50 and pageCount 1 describe one loaded page. The scroll listener compares pageOff
    // with the server count to decide whether more rows remain, and the handler's selection of 50
    // times (pageCount minus 1) lands on row 0.
    this.activity.pageOff = 50;
    this.activity.pageCount = 1;
    // Message 0 goes before message 2, so the handler publishes the new items before it stops the
    // loading view and shows the list.
    this.activity.handler.sendEmptyMessage(0);
    this.activity.handler.sendEmptyMessage(2);
    return true;
  }

  protected void closeServer() {
    if (this.server != null) {
      this.server.close();
    }
  }

  /**
   * Action 0 goes up a level and reloads on a new thread. Action 1 steps to the parent, records it
   * with logSelection, then returns to the saved bookmark, all on the calling thread. Any other
   * value does nothing.
   */
  public void runAction(int paramInt) {
    switch (paramInt) {
    case 0:
      new Thread(new MediaItemSelectParentTask(this)).start();
      break;
    case 1: {
      Bookmark localBookmark = this.server.getBookmark();
      this.server.goParent();
      logSelection();
      if (localBookmark != null)
        this.server.goBookmark(localBookmark);
      break;
    }
    default:
      break;
    }
  }

  public void openIndex(int paramInt, Map paramMap) {
    // The map argument is not used; only the index reaches the task.
    new Thread(new MediaItemSelectTask(this, paramInt)).start();
  }

  public void cancelLoad() {
    this.cancelled = true;
  }

  public boolean isDeeperThanRoot() {
    // Returns true only when the server level is above 2, for example level 3.
    return this.server.getLevel() > 2;
  }

  public void run() {
    this.server = MediaControl.createServerContext();
    if (this.server == null) {
      Log.e("MediaItemSelect", "Error creating context: " + MediaControlResult.getLastResult());
    } else {
      // The session token is parsed as a bookmark. When it does not parse, DEVICE_GONE becomes the
      // last result and nothing is loaded.
      Bookmark localBookmark = Bookmark.toBookmark(SessionState.getSessionToken());
      if (localBookmark == null) {
        Log.e("MediaItemSelect", "server is null");
        MediaControlResult.setLastResult(MediaControlResult.DEVICE_GONE);
      } else {
        // Failed bookmark navigation is only logged, and the steps go on from wherever the server
        // stands.
        if (!this.server.goBookmark(localBookmark))
          Log.e("MediaItemSelect", "Couldn't navigate to server bookmark.", null);
        if (!this.server.goBookmark(this.activity.bookmark))
          Log.e("MediaItemSelect", "Couldn't navigate to server bookmark.", null);
        // A failure to enable rating browsing or to enter the directory stops here after logging.
        // Otherwise the first page is loaded, and the server is closed when loading returns false.
        if ((this.ratingContent) && (!this.server.enableRatingContentBrowsing()))
          Log.e("MediaItemSelect", "Couldn't enable browsing of Rating Content.", null);
        else if ((this.server.isDirectory()) && (!this.server.goDirectory()))
          Log.e("MediaItemSelect", "Couldn't navigate to server root.", null);
        else if (!loadMediaItems())
          closeServer();
      }
    }
  }
}
