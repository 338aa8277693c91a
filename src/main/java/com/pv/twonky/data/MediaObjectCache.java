/*
 * Supplies the bitmap key and bitmap URI that AsyncCache uses for media object artwork.
 * getBitmapKey builds a string that decides which items share one cached picture. getBitmapUri
 * picks, for images, the resource closest to a requested size, and for other types the album art
 * URI, returning null when nothing usable is found.
 */
package com.pv.twonky.data;

import com.pv.data.cache.AsyncCache;
import com.pv.data.cache.BitmapCache;
import com.pv.twonky.mediacontrol.ObjectType;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.HttpUtils;
import com.pv.util.Log;

import java.util.Iterator;
import java.util.Map;

public abstract class MediaObjectCache extends AsyncCache<MediaObjectMetadata>
{
  public MediaObjectCache(BitmapCache bitmapCache, int lowWatermark, int highWatermark, boolean doSort)
  {
    super(bitmapCache, lowWatermark, highWatermark, doSort);
  }
  
  protected String getBitmapKey(MediaObjectMetadata item)
  {
    ObjectType type = item.getObjectType();
    
    // Default key is type plus name, e.g. a VIDEO named "Trip" gives "VIDEO:Trip"; types without a
    // case below keep it.
    String key = type.toString() + ":" + item.getName();
    
    switch (type)
    {
      case AUDIO:
      case MUSIC_ALBUM:
        // Tracks and albums share one key per album and artist, so every track of an album reuses
        // a single bitmap.
        key = "albumart:" + item.getAlbum() + "|" + item.getArtist();
        break;
        
      case IMAGE:
      {
        String date = item.getValue(MediaObjectMetadata.DATE, 0);
        
        if (date != null)
        {
          // Date and positive byte size are appended to tell apart images that share a name.
          key += "|" + date;
        }
        
        int size = ((MediaItemMetadata) item).getDefaultMediaItem().getNumBytes();
        
        if (size > 0)
        {
          key += "|" + size;
        }
        
        break;
      }
      
      case VIDEO:
        key = type.toString() + ":" + item.getName();
        long duration = ((MediaItemMetadata) item).getDefaultMediaItem().getDuration();
        
        if (duration > 0)
        {
          // A positive duration is appended so same-named videos of different lengths get distinct
          // keys.
          key += "|" + duration;
        }
        
        break;
    }
    
    return key;
  }
  
  protected String getBitmapUri(MediaObjectMetadata item, int width, int height)
  {
    // A best width and height of 0 mean no candidate has been chosen yet.
    int bestWidth = 0;
    int bestHeight = 0;
    
    String bestUri = null;
    
    try
    {
      switch (item.getObjectType())
      {
        case IMAGE:
          if (item instanceof MediaItemMetadata)
          {
            Map<String, MediaResource> uris = ((MediaItemMetadata) item).getResources();
          
            for (Iterator<String> i = uris.keySet().iterator(); i.hasNext();)
            {
              String uri = i.next();
            
              MediaResource uriInfo = uris.get(uri);
            
              int newWidth = uriInfo.getWidth();
              int newHeight = uriInfo.getHeight();
            
              String mimeType = uriInfo.getMimeType();
            
              // Resources that are not JPEG, GIF or PNG are ignored by restoring the current best
              // before the assignment below.
              if (!mimeType.contains("jpeg") && !mimeType.contains("gif") && !mimeType.contains("png"))
              {
                Log.w("AsyncCache", "Ignoring image at " + uri + ": unsupported format " + mimeType + ".");
            
                newWidth = bestWidth;
                newHeight = bestHeight;
                uri = bestUri;
              }
              else if ((bestWidth == 0) && (bestHeight == 0))
              {
                // No candidate yet: take this one.
              }
              else if (Math.abs(newWidth - width) < Math.abs(bestWidth - width))
              {
                // Closer width: take this one.
              }
              else if (Math.abs(newHeight - height) < Math.abs(bestHeight - height))
              {
                // Closer height: take this one.
              }
              else if (((newWidth < width) || (bestWidth >= width)) && ((newHeight < height) || (bestHeight >= height)))
              {
                // When both distances tie, the best is kept unless the new resource reaches a
                // target dimension the best falls short of; e.g. for 100x100, with best 120x90 and
                // new 80x110, both differ by 20 in width and 10 in height, and the new one is
                // taken because it reaches height 100.
                newWidth = bestWidth;
                newHeight = bestHeight;
                uri = bestUri;
              }
            
              // Every pass ends here, so the kept or newly taken resource becomes the best for the
              // next comparison.
              bestWidth = newWidth;
              bestHeight = newHeight;
              bestUri = uri;
            }
          }
          
          break;
        
        default:
        {
          String uri = item.getValue(MediaObjectMetadata.ALBUM_ART_URI, 0);

          if (uri != null)
          {
            // Album art is dropped when the header check reports the default-picture header, when
            // the URI contains "nocover", or when the item is a video.
            if (HttpUtils.checkHttpHeader(uri, "X-PV-DEFAULTALBUMART", "1", 1000))
            {
              uri = null;
            }
            else if (uri.contains("nocover"))
            {
              uri = null;
            }
            else if (item.getObjectType() == ObjectType.VIDEO)
            {
              uri = null;
            }
          }
          
          bestUri = uri;
          break;
        }
      }
    }
    catch (Throwable error)
    {
      // Any error, such as a resource without a MIME type, is logged and the best URI found so far
      // is returned.
      Log.e("AsyncCache", error.toString());
    }
    
    return bestUri;
  }
}
