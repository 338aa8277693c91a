package com.pv.twonky.data;

import com.pv.twonky.metadata.DeviceMetadata;

import java.util.Comparator;

class DeviceComparator implements Comparator<DeviceMetadata>
{
  final DeviceCache cache;
  
  DeviceComparator(DeviceCache cache)
  {
    this.cache = cache;
  }
  
  /**
   * Orders by device name with String.compareTo, so case matters; if either name is missing, the
   * two compare equal.
   */
  public int compare(DeviceMetadata item1, DeviceMetadata item2)
  {
    String name1 = item1.getValue(DeviceMetadata.DEVICE_NAME, 0);
    String name2 = item2.getValue(DeviceMetadata.DEVICE_NAME, 0);
    
    if ((name1 == null) || (name2 == null))
    {
      return 0;
    }
    
    return name1.compareTo(name2);
  }
}
