/*
 * Maps media kinds to a numeric code, a display name and a UPnP class reused from ObjectType.
 * fromString matches the display name exactly, and fromUpnpClass matches by class prefix. Both
 * return UNKNOWN for null, empty or unmatched input.
 */
package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

public enum MediaType {
    AUDIO     (1, "Audio", ObjectType.AUDIO.toUpnpClass()),
    VIDEO     (4, "Video", ObjectType.VIDEO.toUpnpClass()),
    IMAGE     (2, "Image", ObjectType.IMAGE.toUpnpClass()),
    /**
     * The empty class matches every string in fromUpnpClass's prefix test, so that lookup skips
     * it and gives it only when no other type matches.
     */
    UNKNOWN   (8, "Unknown", ""),
    PLAYLIST  (255, "Playlist", ObjectType.PLAYLIST.toUpnpClass())
    ;

    public static MediaType fromString(String item) {
    	MediaType mt = MediaType.UNKNOWN;
    	
    	if(!TextUtils.isEmpty(item)){
    		for (MediaType type : values()) {
    			if (item.equals(type.toString())) {
    				mt = type;
    				break;
    			}
    		}
    	}

        return mt;
    }

    public static MediaType fromUpnpClass(String item) {
        MediaType mt = MediaType.UNKNOWN;

        if (!TextUtils.isEmpty(item)) {
            for (MediaType type : values()) {
                // Types are tried in declaration order and the first prefix hit wins, so
                // "object.item.videoItem.movie" gives VIDEO.
                if (type != MediaType.UNKNOWN && item.startsWith(type.toUpnpClass())) {
                    mt = type;
                    break;
                }
            }
        }

        return mt;
    }

	private final int mPlaylistType;
    private final String mPvType;
    private final String mUpnpClass;

	private MediaType(int playlistType, String pvType, String upnpClass){
		mPlaylistType = playlistType;
		mPvType = pvType;
		mUpnpClass = upnpClass;
	}

    /**
     * Returns the first constructor argument, for example 255 for PLAYLIST and 8 for UNKNOWN.
     */
    public int getCode()
    {
        return mPlaylistType;
    }

    public String toString() {
        return mPvType;
    }

    public String toUpnpClass() {
        return mUpnpClass;
    }
}
