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
   * Orders by device name with String.compareTo, so case matters; devices without a name sort
   * after named ones and compare equal to each other.
   */
  public int compare(DeviceMetadata item1, DeviceMetadata item2)
  {
    String name1 = item1.getValue(DeviceMetadata.DEVICE_NAME, 0);
    String name2 = item2.getValue(DeviceMetadata.DEVICE_NAME, 0);
    
    if ((name1 == null) || (name2 == null))
    {
      return (name1 == name2) ? 0 : ((name1 == null) ? 1 : -1);
    }
    
    return name1.compareTo(name2);
  }
}
