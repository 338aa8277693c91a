/*
 * Fills a requested index range of a LibraryCache by stepping through the server context that
 * LibraryInitializer stored in the cache.
 */
package com.pv.twonky.data;

import com.pv.data.cache.DataFetcher;
import com.pv.data.cache.FetchRange;
import com.pv.twonky.mediacontrol.util.MediaControlException;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.Metadata;

class LibraryDataFetcher extends DataFetcher
{
  final LibraryCache cache;
  
  LibraryDataFetcher(LibraryCache cache, FetchRange fetchRange)
  {
    super(fetchRange);
    this.cache = cache;
  }
  
  public void fetchData(FetchRange fetchRange) throws MediaControlException
  {
    int count = cache.mContext.getCount();

    // The loop stops at the range end or the context's item count, whichever comes first; e.g.
    // range 40 to 60 with 50 items loads indexes 40 through 49.
    for (int index = fetchRange.getStartIndex(); (index <= fetchRange.getEndIndex()) && (index < count); index++)
    {
      // Indexes the context fails to go to are skipped and left unset, and the fetch carries on.
      if (cache.mContext.goIndex(index))
      {
        MediaControlException.checkResult("Error going to index " + index + ".");

        Metadata metadata = cache.mContext.loadMetadata();

        if (!(metadata instanceof MediaObjectMetadata))
        {
          throw new IllegalArgumentException("Context returned the wrong type of metadata.");
        }

        setItem((MediaObjectMetadata) metadata, index);
        
        MediaControlException.checkResult("Error loading item data at index " + index + ".");
      }
    }
  }
}
