/*
 * Holds the attributes of one resource of an item's metadata, as a map from "Resource@" keys to
 * the string value each key has at one resource index. Static factories parse XML into a
 * MediaItemMetadata and pick a resource by URL, appending a new URI when the URL is not listed
 * yet. The accessors read string values and convert them through Metadata.asBoolean and
 * Metadata.asInt, falling back to a default when the value is missing or unparsable. The duration
 * is parsed once, on first request, and falls back to the owning item's duration.
 */
package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.util.Log;
import com.pv.util.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The object represents a resource in a <res> Meta-data element.
 */
public class MediaResource extends HashMap
{
    private static final long serialVersionUID = 1L;

    /**
     * Marks the keys that belong to a resource; the constructor copies only keys with this prefix,
     * so all the constants below share it.
     */
    private static final String RESOURCE_PREFIX          = "Resource@";
    
    public static final String RESOURCE_CAN_BYTE_SEEK    = (RESOURCE_PREFIX + "CanByteSeek").intern();  // "0" or "1"
    public static final String RESOURCE_CAN_TIME_SEEK    = (RESOURCE_PREFIX + "CanTimeSeek").intern();  // "0" or "1"
    public static final String RESOURCE_DIRECT_URL       = (RESOURCE_PREFIX + "pv:directURL").intern(); // "http://..."
    public static final String RESOURCE_DTCP_CAN_COPY    = (RESOURCE_PREFIX + "DtcpCanCopy").intern();  // "0" or "1"
    public static final String RESOURCE_DTCP_CAN_MOVE    = (RESOURCE_PREFIX + "DtcpCanMove").intern();  // "0" or "1"
    public static final String RESOURCE_DURATION         = (RESOURCE_PREFIX + "Duration").intern();     // "00:00:00.000"
    public static final String RESOURCE_IS_TRANSCODED    = (RESOURCE_PREFIX + "IsTranscoded").intern(); // "false" or "true"
    public static final String RESOURCE_MEDIA_TYPE       = (RESOURCE_PREFIX + "MediaType").intern();    // " NONE", "AUDIO", etc.
    public static final String RESOURCE_MIME_TYPE        = (RESOURCE_PREFIX + "MIMEType").intern();     // "audio/mp3"
    public static final String RESOURCE_PROTOCOL_INFO    = (RESOURCE_PREFIX + "ProtocolInfo").intern(); // "HTTP-Get:*:audio/mpeg:*"
    public static final String RESOURCE_RESOLUTION       = (RESOURCE_PREFIX + "Resolution").intern();   // "WXH"
    public static final String RESOURCE_SIZE             = (RESOURCE_PREFIX + "Size").intern();         // Number of bytes.
    public static final String RESOURCE_TIME_SEEK_TABLE  = (RESOURCE_PREFIX + "TimeSeekTable").intern();
    public static final String RESOURCE_URI              = (RESOURCE_PREFIX + "URI").intern();          // "http://192.168.1.200:9000/content/5.mp3"
    public static final String RESOURCE_SUBTITLE_FILE_URI  = (RESOURCE_PREFIX + "pv:subtitleFileUri").intern();
    public static final String RESOURCE_SUBTITLE_FILE_TYPE = (RESOURCE_PREFIX + "pv:subtitleFileType").intern();
    
    private static final String TAG = "MediaResource";

    /**
     * The metadata this resource was copied from; getDuration falls back to it and
     * getMediaObjectMetadata returns it.
     */
    private MediaObjectMetadata mItem;
    
    //  Cache duration.
    private long mDuration;
    /**
     * Set on the first call to getDuration so the parse runs only once; later changes to this map
     * do not refresh mDuration or mDurationStr.
     */
    private boolean mDurationSet;
    private String mDurationStr = null;
    
    
    //  Prevent creating one directly
    MediaResource( MediaObjectMetadata item, int idx )
    {
        mItem = item;
        
        // Each key with the prefix is read at index idx, so a multi-valued key contributes the
        // value belonging to this resource; empty values are skipped, so a missing attribute reads
        // back as null.
        for (String key : (Set<String>)item.keySet())
        {
            if (key.startsWith(RESOURCE_PREFIX))
            {
                String val = item.getValue(key, idx);
                if (!TextUtils.isEmpty(val))
                {
                    put(key, val);
                }
            }
        }
    }
    
    
    
    public static MediaResource getDirectMediaResource( String xml )
    {
        // An empty string gives an empty item with no bookmark; a string with neither '<' nor '{'
        // makes parse return null, which passes through as a null result.
        MediaItemMetadata item = (TextUtils.isEmpty(xml) ? new MediaItemMetadata((Bookmark)null) : (MediaItemMetadata)MediaObjectMetadata.parse(xml));
        
        return (item == null ? null : item.getDirectMediaItem());
    }

    
    public static MediaResource newMediaItem( String url, String xml )
    {
        MediaResource mediaItem = null;

        MediaItemMetadata item = (TextUtils.isEmpty(xml) ? new MediaItemMetadata((Bookmark)null) : (MediaItemMetadata)MediaObjectMetadata.parse(xml));
        
        if (item != null)
        {
            // Without a URL, the item's default resource is used, and the call fails when the
            // metadata has none.
            if (TextUtils.isEmpty(url))
            {
                mediaItem = item.getDefaultMediaItem();
                if (mediaItem == null)
                {
                    throw new IllegalArgumentException("no URL specified and no resources in the metadata");
                }
            }
            else    //  There is a specified URL
            {
                // Null when the metadata has no resource URI at all, which the append below treats
                // as index 0.
                List<String> resources = (List<String>)item.getValues(RESOURCE_URI);
                if (resources != null)
                {
                    for (String res : resources)
                    {
                        if (url.equals(res))
                        {
                            // The resources are looked up by their URI string, so a matching URL
                            // maps directly to its resource.
                            mediaItem = (MediaResource)item.getResources().get(url);
                            break;
                        }
                    }
                }
                
                if (mediaItem == null)  //  Not found: add a new resource to the end.
                {
                    // Appends at the end; for example, with two URIs listed the new URL goes to
                    // index 2. propertiesChanged then updates the resource count and clears the
                    // cached XML and bookmark before the lookup by URL.
                    int idx = resources == null ? 0 : resources.size();
                    item.setValue(RESOURCE_URI, idx, url);
                    item.propertiesChanged();
                    mediaItem = (MediaResource)item.getResources().get(url);
                }
            }
        }
        
        return mediaItem;
    }
    

    public boolean canDtcpCopy()
    {
        return getAsBoolean(RESOURCE_DTCP_CAN_COPY, false);
    }


    public boolean canDtcpMove()
    {
        return getAsBoolean(RESOURCE_DTCP_CAN_MOVE, false);
    }


    public boolean canSeekBytes()
    {
        return getAsBoolean(RESOURCE_CAN_BYTE_SEEK, false);
    }


    public boolean canSeekMillis()
    {
        return getAsBoolean(RESOURCE_CAN_TIME_SEEK, false);
    }


    /**
     * A missing key gives null and so defaultVal; "true", "yes" and "1" count as true and "false",
     * "no" and "0" as false, the words in any case.
     */
    public boolean getAsBoolean( String key, boolean defaultVal )
    {
        String val = (String)get(key);
        
        return Metadata.asBoolean(val, defaultVal);
    }

    
    public int getAsInt( String key, int defaultVal )
    {
        String val = (String)get(key);
        
        return Metadata.asInt(val, defaultVal);
    }


    /** Duration time in milliseconds, or 0 if unknown. */
    public long getDuration()
    {
        if (!mDurationSet)
        {
            mDurationSet = true;
            
            mDurationStr = (String)get(RESOURCE_DURATION);
            
            if (!TextUtils.isEmpty(mDurationStr))
            {
                try
                {
                    // For example, "01:02:03.500" gives 1 hour, then 1*60+2 = 62 minutes, then
                    // (62*60+3.5)*1000 = 3723500 ms. A string with fewer than three fields throws,
                    // the exception is caught and the result is 0. Fields beyond the third are
                    // ignored.
                    String[] dur = mDurationStr.split(":");   //  Parse HH:MM:SS
                    mDuration = Long.parseLong(dur[0]);
                    mDuration = mDuration * 60 + Long.parseLong(dur[1]);
                    mDuration = (long)(((mDuration * 60) + Double.parseDouble(dur[2])) * 1000.0);
                }
                catch (Exception e)
                {
                    mDuration = 0;
                    Log.w(TAG, "Exception parsing duration: " + mDurationStr, e);
                }
            }
            
            //  Fall back to the duration of the item.
            if (mDuration == 0 && mItem instanceof MediaItemMetadata)
            {
                // Reached when there is no resource duration, when it failed to parse, or when it
                // parsed to zero. The item's string replaces mDurationStr so that getDurationStr
                // matches the value returned here.
                mDuration = ((MediaItemMetadata)mItem).getDuration();
                mDurationStr = ((MediaItemMetadata)mItem).getDurationStr();
            }
        }
        
        return mDuration;
    }

    
    /**
     * @return The duration string of this resource, or of its item if the resource
     * has no duration.
     */    
    public String getDurationStr()
    {
        if (!mDurationSet)
        {
            // getDuration fills mDurationStr as a side effect, including the fallback to the item.
            getDuration();
        }
        
        return mDurationStr;
    }

    
    public int getHeight()
    {
        int res = 0;
        
        try
        {
            String str = (String)get(RESOURCE_RESOLUTION);
            if (str != null)
            {
                // The resolution is split at the first lowercase 'x'; for "1920x1080" the height
                // is 1080 and the width 1920. A missing 'x', an 'x' in first position or a
                // non-numeric part leaves the result at 0.
                int x = str.indexOf('x');
                if (x > 0)
                {
                    res = Integer.parseInt(str.substring(x + 1));
                }
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "exception parsing resolution", e);
        }
        
        return res;
    }


    public MediaObjectMetadata getMediaObjectMetadata()
    {
        return mItem;
    }
    
    
    public MediaType getMediaType()
    {
        String mediaTypeStr = (String)get(RESOURCE_MEDIA_TYPE);
        
        return MediaType.fromString(mediaTypeStr);
    }
    

    public String getMimeType()
    {
        return (String)get(RESOURCE_MIME_TYPE);
    }
    
    
    public int getNumBytes()
    {
        // A missing size, or one that does not parse as an int (including a byte count above
        // Integer.MAX_VALUE), returns 0.
        return getAsInt(RESOURCE_SIZE, 0);
    }


    /** Returns the protocol info of the resource. */
    public String getProtocolInfo()
    {
        return (String)get(RESOURCE_PROTOCOL_INFO);
    }


    public String getSubtitleFileType()
    {
        return (String)get(RESOURCE_SUBTITLE_FILE_TYPE);
    }
    

    public String getSubtitleFileUri()
    {
        return (String)get(RESOURCE_SUBTITLE_FILE_URI);
    }
    

    public String getUrl()
    {
        return (String)get(RESOURCE_URI);
    }
    

    public int getWidth()
    {
        int res = 0;
        
        try
        {
            String str = (String)get(RESOURCE_RESOLUTION);
            if (str != null)
            {
                int x = str.indexOf('x');
                if (x > 0)
                {
                    // The text before the 'x' is the width; x > 0 guarantees it is non-empty.
                    res = Integer.parseInt(str.substring(0, x));
                }
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "exception parsing resolution", e);
        }
        
        return res;
    }

 
    public boolean isTranscoded()
    {
        // Unlike the flags above, which hold "0" or "1", this value holds "true" or "false";
        // asBoolean accepts both forms.
        return getAsBoolean(RESOURCE_IS_TRANSCODED, false);
    }


    /** Returns a string containing a debugging representation of this object. */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(getClass().getSimpleName());
        sb.append(": ");
        // The URL is printed in the header and again among the entries.
        sb.append(getUrl());
        
        for (Map.Entry entry : (Set<Map.Entry>)entrySet())
        {
            sb.append("\n   ");
            sb.append((String)entry.getKey());
            sb.append(": ");
            sb.append((String)entry.getValue());
        }
        
        return sb.toString();
    }    
}
