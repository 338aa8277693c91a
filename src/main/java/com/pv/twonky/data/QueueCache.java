/*
 * Mirrors a renderer's play queue as a cache of media objects, loaded in windows of 50 to 500
 * without sorting. QueueInitializer opens a renderer context for the given renderer bookmark and
 * registers this cache as its queue listener. QueueDataFetcher then reads items through that
 * context. Structural queue changes clear or re-initialize the cache using the context's current
 * item count. Play-state changes only refresh the item at the play index, and close releases the
 * context.
 */
package com.pv.twonky.data;

import com.pv.data.cache.BitmapCache;
import com.pv.data.cache.DataFetcher;
import com.pv.data.cache.FetchRange;
import com.pv.data.cache.Initializer;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.QueueStatusListener;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.util.Log;

public class QueueCache extends MediaObjectCache implements QueueStatusListener
{
  public static final String TAG = "QueueCache";
  
  RendererContext mContext;
  Bookmark mRenderer;

  public QueueCache(Bookmark renderer, BitmapCache bitmapCache, int lowWatermark, int highWatermark)
  {
    super(bitmapCache, 50, 500, false);
    
    // The bookmark is required because QueueInitializer navigates the context to it.
    if (renderer == null) throw new NullPointerException("Rendererer bookmark can't be null.");
    
    mRenderer = renderer; 
  }
  
  public boolean canAddItem(MediaObjectMetadata item)
  {
    return true;
  }
  
  protected Initializer createInitializer()
  {
    return new QueueInitializer(this);
  }
  
  protected DataFetcher createDataFetcher(FetchRange fetchRange)
  {
    return new QueueDataFetcher(this, fetchRange);
  }
  
  public void onQueueCleared(RendererContext context)
  {
    Log.v(TAG, "Cache " + hashCode() + " received queue cleared.");
    
    clear();
  }
  
  public void onQueueShuffled(RendererContext context, int currentIndex)
  {
    Log.v(TAG, "Cache " + hashCode() + " received queue shuffled. count=" + currentIndex + ".");
    
    // A shuffle can move every item, so the whole cache is cleared and clear is given the queue's
    // current count.
    clear(mContext.getQueueItemCount());
  }

  public void onQueueOutOfSync(RendererContext context, int numMissingNotifications)
  {
    Log.v(TAG, "Cache " + hashCode() + " received queue out of sync. numMissingNotifications=" + numMissingNotifications + ".");

    // Missed notifications mean cached positions can't be relied on, so the cache is initialized
    // again from the renderer.
    init();
  }
  
  public void onQueuePlaying(RendererContext context, int index, int numRemainingChanges)
  {
    Log.v(TAG, "Cache " + hashCode() + " received queue item playing. index=" + index + ", numRemaining=" + numRemainingChanges + ".");
    
    // The index comes from the context's play index, not the event's index argument.
    notifyItemsUpdated(mContext.getPlayIndex(), 1);   // Update just the newly playing item.
  }
  
  public void onQueueStopped(RendererContext context)
  {
    Log.v(TAG, "Cache " + hashCode() + " received queue stopped.");
    
    notifyItemsUpdated(mContext.getPlayIndex(), 1);   // Update just the item at the play index.
  }
  
  public void onQueueThirdPartyStop(RendererContext context, int index, int numRemainingChanges)
  {
    Log.v(TAG, "Cache " + hashCode() + " received queue third party stop. index=" + index + ", numRemaining=" + numRemainingChanges + ".");
    
    notifyItemsUpdated(mContext.getPlayIndex(), 1);   // Update just the item at the play index.
  }
  
  public void onQueueItemAdded(RendererContext context, int indexAfter, int numRemainingChanges)
  {
    Log.v(TAG, "Cache " + hashCode() + " received queue item added. index=" + indexAfter + ", numAfter=" + numRemainingChanges + ".");
    
    // clearFrom receives the insert position, a count covering this change plus those still
    // pending, and the queue's current item count.
    clearFrom(indexAfter, numRemainingChanges + 1, mContext.getQueueItemCount());
  }
  
  public void onQueueItemMoved(RendererContext context, int oldIndex, int newIndex)
  {
    Log.v(TAG, "Cache " + hashCode() + " received queue item moved. destIndex=" + oldIndex + ", srcIndex=" + newIndex + ".");
    
    clear(mContext.getQueueItemCount());
  }

  public void onQueueItemRemoved(RendererContext context, int indexAfter, int numRemainingChanges)
  {
    Log.v(TAG, "Cache " + hashCode() + " received queue item removed. index=" + indexAfter + ", numAfter=" + numRemainingChanges + ".");
    
    // A removal shifts every later item, so the whole cache is cleared rather than just the
    // removed entry.
    clear(mContext.getQueueItemCount());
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
