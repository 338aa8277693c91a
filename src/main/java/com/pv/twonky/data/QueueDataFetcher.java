/*
 * Loads a requested index range of a QueueCache by moving the renderer context to each queue item
 * and storing its metadata at that index.
 */
package com.pv.twonky.data;

import com.pv.data.cache.DataFetcher;
import com.pv.data.cache.FetchRange;
import com.pv.twonky.mediacontrol.util.MediaControlException;
import com.pv.twonky.metadata.MediaItemMetadata;

class QueueDataFetcher extends DataFetcher
{
  final QueueCache cache;
  
  QueueDataFetcher(QueueCache cache, FetchRange fetchRange)
  {
    super(fetchRange);
    this.cache = cache;
  }
  
  public void fetchData(FetchRange fetchRange) throws MediaControlException
  {
    int count = cache.mContext.getQueueItemCount();

    // The loop stops at the range end or the queue count, whichever comes first; a failed move is
    // passed to checkResult rather than skipped.
    for (int index = fetchRange.getStartIndex(); (index <= fetchRange.getEndIndex()) && (index < count); index++)
    {
      cache.mContext.goQueueItemIndex(index);
      MediaControlException.checkResult("Error going to queue index " + index + ".");

      MediaItemMetadata metadata = cache.mContext.loadQueueItemMetadata();
      MediaControlException.checkResult("Error loading queue item data at index " + index + ".");
      
      setItem(metadata, index);
    }
  }
}
