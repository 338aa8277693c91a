/*
 * Prepares a LibraryCache by creating a server context, moving it to the target location and
 * returning how many items are there. LibraryDataFetcher dereferences the context stored here, so
 * this must run first.
 */
package com.pv.twonky.data;

import com.pv.data.cache.Initializer;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.WellKnownBookmark;
import com.pv.twonky.mediacontrol.util.MediaControlException;

class LibraryInitializer extends Initializer
{
  final LibraryCache cache;
  
  LibraryInitializer(LibraryCache cache)
  {
    this.cache = cache;
  }

  protected int init() throws MediaControlException
  {
    cache.mContext = MediaControl.createServerContext();
    // Each context call is followed by checkResult with a message naming that step.
    MediaControlException.checkResult("Error creating server context.");
    
    cache.mContext.goBookmark(cache.mNavInfo.getBookmark());
    MediaControlException.checkResult("Error navigating to bookmark " + cache.mNavInfo.getBookmark() + ".");
    
    WellKnownBookmark wellKnownBookmark = cache.mNavInfo.getWellKnownBookmark();
    
    // A well-known bookmark takes precedence over drill-down; with neither, the context stays at
    // the navigation bookmark.
    if (wellKnownBookmark != null)
    {
      cache.mContext.goBookmark(wellKnownBookmark);
      MediaControlException.checkResult("Error navigating to well known bookmark " + wellKnownBookmark + ".");
    }
    else if (cache.mNavInfo.getDrillDown())
    {
      cache.mContext.goDirectory();
      MediaControlException.checkResult("Error going to directory for bookmark " + cache.mNavInfo.getBookmark() + ".");
    }
    
    // The bookmark is read back after navigation, so it records the location actually reached.
    cache.mBookmark = cache.mContext.getBookmark();
    MediaControlException.checkResult("Error retrieving location bookmark.");

    int count = cache.mContext.getCount();
    MediaControlException.checkResult("Error getting count of items at bookmark " + cache.mBookmark + ".");

    return count;
  }
  
}
