/*
 * Wraps a media object's property map and derives typed views of it. These views are a parsed
 * date, multi-valued fields as arrays, and a map from URL to MediaResource. Each view is built
 * lazily on first access and cached. propertiesChanged drops every cache. It then fills in each
 * resource's MIME type and media type from its protocolInfo string, and takes the object's
 * MediaType from the first protocolInfo string.
 */
package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.util.Log;
import com.pv.util.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple wrapper around a Bookmark object.
 * @hide
 */
public abstract class MediaObjectMetadata extends Metadata {
    private static final String TAG = "MediaObjectMetadata";

    public static final String ALBUM            = "Album".intern();
    public static final String ALBUM_COUNT      = "Album.Count".intern();
    public static final String ALBUM_ART_URI    = "AlbumArtURI".intern();
    public static final String ALBUM_ART_URI_COUNT = "AlbumArtURI.Count".intern();
    public static final String ARTIST           = "Artist".intern();
    public static final String ARTIST_COUNT     = "Artist.Count".intern();
    public static final String CREATOR          = "Creator".intern();
    public static final String DATE             = "Date".intern();
    public static final String GENRE            = "Genre".intern();
    public static final String GENRE_COUNT      = "Genre.Count".intern();
    public static final String MEDIA_TYPE       = "MediaType".intern();
    public static final String OBJECT_ID        = "Object@id".intern();
    public static final String ORIGIN_SERVER_BOOKMARK = "OriginServerBookmark".intern();
    public static final String PARENT_ID        = "Object@parentID".intern();
    public static final String PERSISTENT_BOOKMARK = "PersistentBookmark".intern();
    public static final String RESOURCE_COUNT   = "Resource.Count".intern();
    public static final String USER_RATING      = "UserRating".intern();


    private String mGenres[];
    private String mArtists[];
    private String mAlbums[];
    private Date mDate;
    private boolean mDateSet;
    private String mAlbumArtUris[];
    private Map mMediaItems;
    private MediaResource mDefaultMediaItem;
    private MediaResource mDirectMediaItem;

    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by all objects, so getDate
     * synchronizes on it around each parse.
     */
    private static DateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Insertion order matters because getMediaType takes the first match. "audio/x-mpegurl" is
     * checked before the broader "audio/" key, so it is classed as a playlist and not as audio.
     */
    private static Map sMediaTypeMap = new LinkedHashMap();
    
    static {
        sMediaTypeMap.put("application/vnd.ms-wpl", MediaType.PLAYLIST.toString());
        sMediaTypeMap.put("audio/x-mpegurl", MediaType.PLAYLIST.toString());
        sMediaTypeMap.put("video/", MediaType.VIDEO.toString());
        sMediaTypeMap.put("audio/", MediaType.AUDIO.toString());
        sMediaTypeMap.put("image/", MediaType.IMAGE.toString());
        sMediaTypeMap.put("application/ogg", MediaType.AUDIO.toString());
    }


    MediaObjectMetadata(Bookmark bkmk) {
        super(bkmk);
    }
    
    private String getMediaType(String protocolInfo) {
        if (protocolInfo == null)
            return null;
    
        // Matching uses contains on the whole protocolInfo string, not only its MIME field. A
        // string matching no key returns null.
        for (Iterator itr = sMediaTypeMap.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr.next();
            if (protocolInfo.contains((String) entry.getKey()))
                return (String) entry.getValue();
        }

        return null;
    }

    private String getMimeType(String protocolInfo) {
        if (protocolInfo == null)
            return null;
        
        // protocolInfo has colon-separated fields. For "http-get:*:audio/mpeg:*" first=9,
        // second=11 and third=21, which yields "audio/mpeg". A string with fewer than three colons
        // returns null.
        int first = protocolInfo.indexOf(':') + 1;
        if (first <= 0)
            return null;
    
        int second = protocolInfo.indexOf(':', first) + 1;
        if (second <= 0)
            return null;
    
        int third = protocolInfo.indexOf(':', second);
        if (third <= 0)
            return null;
        
        return protocolInfo.substring(second,third);
    }


    @Override
    void addToString(StringBuilder buf) {
        // An object with no resources is still listed as "0 resources" when it is a
        // MediaItemMetadata, and is otherwise omitted.
        int count = getResources().size();
        // Some items without media items are actually playable, e.g. preset stations.
        if (count > 0 || this instanceof MediaItemMetadata) {
            buf.append(count);
            buf.append(" resource");
            // The suffix depends on the count: "0 resources\n", "1 resource: " or "N resources:\n
            // " for a following indented list.
            if (count == 0)
                buf.append("s\n");
            else if (count == 1)
                buf.append(": ");
            else
                buf.append("s:\n  ");
    
            for (Iterator itr = getResources().values().iterator(); itr.hasNext(); ) {
                MediaResource mi = (MediaResource) itr.next();
                buf.append(mi.toString());
                buf.append("\n  ");
            }
        }
    }

    public String getAlbum() {
        return (String) get(ALBUM);
    }

    public String getAlbumArtUri() {
        return (String) get(ALBUM_ART_URI);
    }

    public String[] getAlbumArtUris() {
        // The cached array itself is returned on each call, so changes a caller makes to it are
        // seen by later callers until propertiesChanged.
        if (mAlbumArtUris == null)
            mAlbumArtUris = getAsStringArray(ALBUM_ART_URI);
        return mAlbumArtUris;
    }

    public String[] getAlbums() {
        if (mAlbums == null)
            mAlbums = getAsStringArray(ALBUM);
        return mAlbums;
    }

    public String getArtist() {
        return (String) get(ARTIST);
    }

    public String[] getArtists() {
        if (mArtists == null)
            mArtists = getAsStringArray(ARTIST);
        return mArtists;
    }

    public Date getDate() {
        if (! mDateSet) {
            // The flag is set first, so an empty or unparsable date leaves mDate null and is not
            // parsed again.
            mDateSet = true;

            String date = (String) get(DATE);
            if (! TextUtils.isEmpty(date)) {
                try {
                    synchronized (sDateFormatter) {
                        mDate = sDateFormatter.parse(date);
                    }
                }
                catch (Exception e) {
                    Log.w(TAG, "Exception parsing date: " + date, e);
                }
            }
        }

        return mDate;
    }

    public MediaResource getDefaultMediaItem() {
        // getResources is called for its side effect of building the map and setting the default
        // and direct resources.
        getResources();
        return mDefaultMediaItem;
    }
    
    public MediaResource getDirectMediaItem() {
    	getResources();
    	return mDirectMediaItem;
    }
    
    public String getGenre() {
        return (String) get(GENRE);
    }
    
    public String[] getGenres() {
        if (mGenres == null)
            mGenres = getAsStringArray(GENRE);
        return mGenres;
    }

    public MediaType getMediaType() {
        return MediaType.fromString((String) get(MEDIA_TYPE));
    }

    @Override
    public String getName() {
        return (String) get(TITLE);
    }

    public String getPersistentBookmarkString() {
        return (String) get(PERSISTENT_BOOKMARK);
    }

    public Map getResources() {
        if (mMediaItems == null) {
            // Resources are keyed by URL in index order. Two resources with the same URL leave one
            // entry, holding the later resource at the earlier position.
            mMediaItems = new LinkedHashMap();

            int count = getNumValues(MediaResource.RESOURCE_URI);
            for (int i = 0; i < count; i++) {
                MediaResource mi = new MediaResource(this, i);
                mMediaItems.put(mi.getUrl(), mi);

                // A direct resource becomes both the direct and the default item, and a later
                // direct one replaces an earlier one. With three resources where only index 2 is
                // direct, both fields end at index 2. With none direct, the default is index 0.
                if (getAsBoolean(MediaResource.RESOURCE_DIRECT_URL, i, false)) {
                	mDirectMediaItem = mi;
                	mDefaultMediaItem = mi;
                } else if (i == 0)
                    mDefaultMediaItem = mi;
            }
        }

        return mMediaItems;
    }

    @Override
    public void propertiesChanged() {
        super.propertiesChanged();
        mDate = null;
        // These caches are cleared so the next getter call rebuilds them from the changed
        // properties.
        mGenres = mArtists = mAlbums = mAlbumArtUris = null;
        mDateSet = false;
        mMediaItems = null;

        // index counts positions in the protocolInfo list. The derived values are written at that
        // same position of the resource keys.
        int index = 0;
        List protocolInfos = (List) getStringListMap().get(MediaResource.RESOURCE_PROTOCOL_INFO);
        if (protocolInfos != null) {
            for (Iterator itr = protocolInfos.iterator(); itr.hasNext(); ) {
                String protocolInfo = (String) itr.next();
                
                String value = getMimeType(protocolInfo);
                if (! TextUtils.isEmpty(value))
                    setValue(MediaResource.RESOURCE_MIME_TYPE, index, value);

                value = getMediaType(protocolInfo);
                if (! TextUtils.isEmpty(value)) {
                    setValue(MediaResource.RESOURCE_MEDIA_TYPE, index, value);
                    // Only the first protocolInfo sets the object's MEDIA_TYPE. If the first
                    // yields no type, later ones do not set it.
                    if (index == 0)
                        put(MEDIA_TYPE, value);
                }

                index++;
            }
        }
    }

}
