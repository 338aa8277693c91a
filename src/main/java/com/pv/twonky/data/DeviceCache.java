/*
 * Caches device metadata through AsyncCache, built with a low watermark of 0, a high watermark of
 * Integer.MAX_VALUE and sorting on, ordered by DeviceComparator; canAddItem returns false for a
 * device whose bookmark equals that of any cached item.
 */
package com.pv.twonky.data;

import com.pv.data.cache.AsyncCache;
import com.pv.data.cache.AsyncCache.ItemInfo;
import com.pv.data.cache.BitmapCache;
import com.pv.twonky.metadata.DeviceMetadata;

public abstract class DeviceCache extends AsyncCache<DeviceMetadata>
{
  public DeviceCache(BitmapCache bitmapCache, int lowWatermark, int highWatermark)
  {
    super(bitmapCache, 0, Integer.MAX_VALUE, true);

    setSortOrder(new DeviceComparator(this));
  }
  
  public boolean canAddItem(DeviceMetadata item)
  {
    for (ItemInfo i : mItems.values())
    {
      if (i == null) continue;
      
      DeviceMetadata d = (DeviceMetadata) i.getItem();
      
      if (d.getBookmark().equals(item.getBookmark()))
      {
        return false;
      }
    }
    
    return true;
  }
}
