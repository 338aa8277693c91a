/*
 * Prepares a QueueCache by creating a renderer context, registering the cache for queue
 * notifications and navigating to the renderer bookmark. It then returns the queue's item count,
 * checking the result after each step.
 */
package com.pv.twonky.data;

import com.pv.data.cache.Initializer;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.util.MediaControlException;

class QueueInitializer extends Initializer
{
  final QueueCache cache;
  
  QueueInitializer(QueueCache cache)
  {
    this.cache = cache;
  }

  protected int init() throws MediaControlException
  {
    cache.mContext = MediaControl.createRendererContext();
    MediaControlException.checkResult("Error creating renderer context.");
    
    cache.mContext.addQueueStatusListener(cache);
    
    cache.mContext.goBookmark(cache.mRenderer);
    MediaControlException.checkResult("Error navigating to renderer at bookmark " + cache.mRenderer + ".");
    
    int count = cache.mContext.getQueueItemCount();
    MediaControlException.checkResult("Error getting count of items at bookmark " + cache.mRenderer + ".");

    return count;
  }
  
}
