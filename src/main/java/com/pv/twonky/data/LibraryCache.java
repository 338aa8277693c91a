/*
 * Caches the media objects listed under one server location, loaded in windows of 50 to 500 items
 * without sorting. LibraryInitializer opens a server context and stores it in the package-visible
 * fields along with the resolved bookmark. LibraryDataFetcher then reads items through that
 * context, and close releases the context after the base cache has closed.
 */
package com.pv.twonky.data;

import com.pv.data.cache.BitmapCache;
import com.pv.data.cache.DataFetcher;
import com.pv.data.cache.FetchRange;
import com.pv.data.cache.Initializer;
import com.pv.twonky.managedlist.NavigationInfo;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.metadata.MediaObjectMetadata;

public class LibraryCache extends MediaObjectCache
{
  NavigationInfo mNavInfo;
  ServerContext mContext;
  Bookmark mBookmark;

  public LibraryCache(NavigationInfo navInfo, BitmapCache bitmapCache, int lowWatermark, int highWatermark)
  {
    super(bitmapCache, 50, 500, false);
    
    mNavInfo = navInfo;
  }
  
  public boolean canAddItem(MediaObjectMetadata item)
  {
    return true;
  }
  
   protected Initializer createInitializer()
  {
    return new LibraryInitializer(this);
  }
  
  protected DataFetcher createDataFetcher(FetchRange fetchRange)
  {
    return new LibraryDataFetcher(this, fetchRange);
  }

  public void close()
  {
    super.close();
    
    if (mContext != null)
    {
      mContext.close();
    }
  }
}
