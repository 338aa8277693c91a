/*
 * Works out how a media object or device should be drawn in a list. The result is either a
 * thumbnail URL string or an IconType taken from the object's metadata. getIcon tries
 * getThumbnailUrl first and falls back to getServerItemType. getThumbnailUrl picks a source by
 * browse level and object type, then drops empty or placeholder URLs through isDefaultCover. Each
 * method reads metadata at the position the passed context is currently on, so the caller must
 * navigate it first.
 */
package com.lenovo.homecloud.browse2;

import com.pv.twonky.mediacontrol.ObjectType;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.ThumbnailInfo;
import com.pv.twonky.mediacontrol.ThumbnailType;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.HttpUtils;

public class MediaObjectUtils {

    /**
     * When b is true, the type comes from the first queue item's metadata and can be null for
     * unmapped kinds; otherwise the result is always RENDERER.
     */
    public static IconType getRendererType (RendererContext context, boolean b) {
        return b ? resolveType (context.extractQueueItemMetadata (MediaObjectMetadata.OBJECT_TYPE, 0), context.extractQueueItemMetadata (MediaObjectMetadata.OBJECT_CLASS, 0)) : IconType.RENDERER;
    }

    public static IconType getServerItemType (ServerContext serverContext) {
        String objectType = serverContext.extractMetadata (MediaObjectMetadata.OBJECT_TYPE, 0);
        return resolveType (objectType, serverContext.extractMetadata (MediaObjectMetadata.OBJECT_CLASS, 0));
    }

    /**
     * Maps an object-type string, or failing that a UPnP class string, to an icon; for example, an
     * unknown type with a folder class gives DIRECTORY.
     */
    public static IconType resolveType (String string, String string1) {
        ObjectType objectType = ObjectType.fromString (string);
        // The UPnP class is consulted only when the type string yields UNKNOWN, so a recognised
        // type string always wins.
        if (ObjectType.UNKNOWN == objectType) {
            objectType = ObjectType.fromUpnpClass (string1);
        }
        switch (objectType) {
            case MUSIC_ARTIST:
                return IconType.ARTIST;
            case AUDIO:
                return IconType.AUDIO;
            case DIRECTORY:
                return IconType.DIRECTORY;
            case FOLDER:
                return IconType.DIRECTORY;
            case GENRE:
                return IconType.GENRE;
            case IMAGE:
                return IconType.IMAGE;
            case ITEM:
                return IconType.FILE;
            case MUSIC_ALBUM:
                return IconType.MUSIC_ALBUM;
            case PHOTO_ALBUM:
                return IconType.PHOTO_ALBUM;
            case PLAYLIST:
                return IconType.PLAYLIST;
            case RENDERER:
                return IconType.RENDERER;
            case SERVER:
                return IconType.SERVER;
            case VIDEO:
                return IconType.VIDEO;
            // Any kind without a case, including UNKNOWN, returns null, so callers must handle a
            // missing icon.
            default:
                return null;
        }
    }

    /**
     * 获取Renderer Icon
     */
    public static Object getRendererIcon (RendererContext rendererContext, int res, boolean main) {
        return getRendererType(rendererContext, main);
    }

    /**
     * 获取Server Icon
     */
    public static Object getIcon(ServerContext serverContext, int res) {
        Object obj = null;
        String icon = getThumbnailUrl(serverContext, res);
        if (icon != null) {
            obj = icon;
        }
        if (obj == null) {
            obj = getServerItemType(serverContext);
        }
        return obj;
    }

    /**
     * Treats the URL as a default cover if it matches a nocover placeholder name or if the server
     * marks it with the X-PV-DEFAULTALBUMART header set to "1".
     */
    public static boolean isDefaultCover (String url){
        if ( (url != null) &&url.contains ("/nocover_") ) {
            if ( url.contains ("audio.jpg") || url.contains ("photo.jpg") ) {
                return true;
            } else if ( url.contains ("video.jpg") ) {
                // A nocover video image served from the local loopback address returns false right
                // away and skips the header check.
                if (!url.contains ("http://127.0.0.1"))
                    return true;
                else
                    return false;
            }
        }
        boolean ret = false;
        // This is a network request with a 1000 timeout argument; any exception, including one
        // caused by a null URL, leaves the result false.
        try {
            ret = HttpUtils.checkHttpHeader (url, "X-PV-DEFAULTALBUMART", "1", 1000);
        } catch ( Exception ex ) {
        }
        return ret;
    }

    /**
     * Returns the URL of the thumbnail nearest the requested size, or null if there is none or
     * only a default cover.
     */
    public static String getThumbnailUrl (ServerContext serverContext, int size) {
        String path = null;
        // A size of zero or less asks for 256.
        if (size <= 0) {
            size = 256;
        }

        String objTypeString = serverContext.extractMetadata(MediaObjectMetadata.OBJECT_TYPE, 0);
        // At level 0 the context sits on a server device, so the device's own thumbnail is wanted
        // rather than an item's.
        if (serverContext.getLevel() == 0) {
            ThumbnailInfo selectedThumbnail = serverContext.getBestThumbnailUri (ThumbnailType.DEVICE, null, size, true);
            if (selectedThumbnail != null) {
                path = selectedThumbnail.url;
            }
        } else if ((ObjectType.fromString(objTypeString)) == ObjectType.IMAGE) {
            int bestMatchResSize = 0;
            String resCountString = serverContext.extractMetadata (MediaItemMetadata.RESOURCE_COUNT, 0);
            if (resCountString != null) {
                int resCount = Integer.parseInt(resCountString);
                for (int i = 0; i <resCount; i++) {
                    ObjectType resMediaType = ObjectType.fromString (serverContext.extractMetadata (MediaResource.RESOURCE_MEDIA_TYPE, i));
                    if (resMediaType == ObjectType.IMAGE) {
                        String resPath = serverContext.extractMetadata (MediaResource.RESOURCE_URI, i);
                        if (resPath != null) {
                            String resRes = serverContext.extractMetadata (MediaResource.RESOURCE_RESOLUTION, i);
                            if (resRes != null) {
                                // Resolutions must look like "WxH"; any other shape leaves that
                                // resource out.
                                String[] resResArr = resRes.split ("x");
                                if (resResArr.length == 2) {
                                    int width = Integer.parseInt (resResArr[0]);
                                    int height =Integer.parseInt (resResArr[1]);
                                    int resSize = Math.min (width, height);
                                    // The resource whose smaller side is closest to the size wins,
                                    // and ties keep the earlier one. For size 256, 640x480 (diff
                                    // 224) is replaced by 320x240 (diff 16).
                                    if (bestMatchResSize == 0 || (Math.abs (resSize - size)) < (Math.abs (bestMatchResSize - size))) {
                                        path = resPath;
                                        bestMatchResSize = resSize;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            ThumbnailInfo selectedThumbnail = serverContext.getBestThumbnailUri (ThumbnailType.ITEM_ON_SERVER, null, size, true);
            if (selectedThumbnail != null) {
                path = selectedThumbnail.url;
            }
        }

        // An empty URL counts as none, so getIcon falls back to the type icon.
        if (path != null && path.length () == 0) {
            path = null;
        }

        // Placeholder covers are dropped so the type icon is shown instead.
        if (path != null && isDefaultCover (path)) {
            path = null;
        }
        return path;
    }


}
