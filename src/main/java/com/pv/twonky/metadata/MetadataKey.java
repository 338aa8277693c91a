/*
 * Each constant pairs a Twonky metadata key with its UPnP/DIDL name, and class loading fills two
 * lookup maps, one per direction, from all constants. A side given as null is left out of the map
 * keyed by that side, and becomes SKIP_ELEMENT as the value in the map keyed by the other side.
 * Constants built from one string use the same interned text on both sides, so they map to
 * themselves both ways.
 */
package com.pv.twonky.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps Twonky metadata keys to their UPnP/DIDL counterparts. A key without a
 * counterpart on one side is mapped to {@link #SKIP_ELEMENT}.
 */

enum MetadataKey {

	/**
	 * The first argument is the Twonky key and the second the UPnP name; a null UPnP name sends
	 * this key to SKIP_ELEMENT in sTwonkyToUpnpMap and keeps it out of sUpnpToTwonkyMap.
	 */
	BOOKMARK("nmc:bookmark", null),
	ALBUM("Album", "upnp:album"),
	ALBUM_COUNT("Album.Count", null),
	ALBUMARTURI("AlbumArtURI", "upnp:albumArtURI"),
	ALBUMARTURI_COUNT("AlbumArtURI.Count", null),
	ARTIST("Artist", "upnp:artist"),
	ARTIST_COUNT("Artist.Count", null),
	CHILDCOUNT("Object@childCount", null),
	CREATOR("Creator", "dc:creator"),
	DATE("Date", "dc:date"),
	/**
	 * One argument means an identity entry, so "pv:duration" maps to "pv:duration" in both maps.
	 */
	DURATION("pv:duration"),
	EXTENSION("pv:extension", null),
	GENRE("Genre", "upnp:genre"),
	GENRE_COUNT("Genre.Count", null),
	ISSEARCHABLE("Object@searchable", null),
	MEDIATYPE("MediaType", null),
	OBJECTCLASS("ObjectClass", "upnp:class"),
	OBJECTTYPE("ObjectType", null),
	ORIGIN_SERVER_BOOKMARK("OriginServerBookmark", null),
	PARENTID("Object@parentID", null),
	RESOURCE_CANBYTESEEK("Resource@CanByteSeek", null),
	RESOURCE_CANTIMESEEK("Resource@CanTimeSeek", null),
    RESOURCE_COUNT("Resource.Count", null),
    RESOURCE_DIRECT_URL("Resource@pv:directURL", "res@pv:directURL"),
	RESOURCE_DTCP_CANCOPY("Resource@DtcpCanCopy", null),
	RESOURCE_DTCP_CANMOVE("Resource@DtcpCanMove", null),
	RESOURCE_DURATION("Resource@Duration", "res@duration"),
	RESOURCE_ISTRANSCODED("Resource@IsTranscoded", null),
	RESOURCE_MEDIATYPE("Resource@MediaType", null),
	RESOURCE_MIMETYPE("Resource@MIMEType", null),
	RESOURCE_PROTOCOLINFO("Resource@ProtocolInfo", "res@protocolInfo"),
	RESOURCE_RESOLUTION("Resource@Resolution", "res@resolution"),
	RESOURCE_SIZE("Resource@Size", "res@size"),
	/**
	 * Unlike the other resource entries, this UPnP value has no "@" part and names "res" itself
	 * rather than one of its attributes.
	 */
	RESOURCE_URI("Resource@URI", "res"),
	/** Resource*/
	RESOURCE_TIMESEEKTABLE("Resource@TimeSeekTable","res@pv:timeseekinfo"),
	SUPPORTED("Supported", null),
	TITLE("Title", "dc:title"),
	TRACK_NUMBER("TrackNumber", null),
	TRACK_URI("TrackURI", null),
	USERRATING("UserRating", "pv:rating"),
	OBJECTID("Object@id"),

	/**DIDL Tags*/

	DESCRIPTION("dc:description"),
	ACTOR("upnp:actor"),
	AUTHOR("upnp:author"),
	ALBUM_ARTIST("upnp:albumArtist"),
	ORIGINAL_TRACK_NUMBER("upnp:originalTrackNumber"),
	EPISODE_COUNT("upnp:episodeCount"),
	EPISODE_NUMBER("upnp:episodeNumber"),
	SERIES_TITLE("upnp:seriesTitle"),
	DIRECTOR("upnp:director"),
	RATING("upnp:rating"),
	CHANNEL_NUMBER("upnp:channelNr"),
	CHANNEL_NAME("upnp:channelName"),
	LONG_DESCRIPTION("upnp:longDescription"),
	RECORDABLE("upnp:recordable"),
	LAST_PLAYED("pv:lastPlayedTime"),
	PLAY_COUNT("pv:playcount"),
	SMART_PLAYLIST("pv:smartplaylist"),
	ONLINE_ITEM("pv:online_item"),
	ONLINE_SOURCE("pv:online_source"),
	ONLINE_SERVICE_TITLE("pv:onlineServiceTitle"),
	ONLINE_SERVICE_NAME("pv:onlineServiceName"),
	ONLINE_SERVICE_ACCESS_COUNT("pv:onlineServiceAccessCount"),
	MODIFICATION_TIME("pv:modificationTime"),
	ADDED_TIME("pv:addedTime"),
	LAST_UPDATED("pv:lastUpdated"),
	AV_KEYWORDS("pv:avKeywords"),
	CAPTURE_DATE("pv:capturedate"),
	REFID("@refID", "Object@refID"),

	/**Custom Tags**/
	ISREMOTEPUSH("IsRemotePush", null),
	/**
	 * Shares "isLocalDevice" with ISLOCALDEVICE; the later put replaces the earlier one, but both
	 * store SKIP_ELEMENT, so the map entry is the same.
	 */
	ISLOCAL("isLocalDevice", null),
	ISREMOTEDEVICE("isRemoteDevice", null),
	SEARCH_CAPABILITIES("twonkysdk:searchCababilities", null),
	SORT_CAPABILITIES("twonkysdk:sortCapabilities", null),
	TWONKY_SUPPORTED_MEDIA("TwonkySupportedMedia", null),
	UDN("UDN", null),

	/** Device */
	AGGREGATING("aggregating", null),
	BASEURL("baseURL", null),
	/**
	 * Same Twonky key "UDN" as the UDN constant; both map to SKIP_ELEMENT, so the overwrite
	 * changes nothing.
	 */
	DEVICEID("UDN", null),
	DEVICENAME("friendlyName", null),
	DLNAVERSION("dlnaVersion", null),
	DTCPMOVESUPPORT("dtcpMoveSupport", null),
	ISINTERNALDEVICE("isInternalDevice", null),
	ISLOCALDEVICE("isLocalDevice", null),
	ISPROXYSERVER("isProxyServer", null),
	MANUFACTURER("manufacturer", null),
	MODELDESCRIPTION("modelDescription", null),
	MODELNAME("modelName", null),
	MODELNUMBER("modelNumber", null),
	PLAYLISTSUPPORT("playlistSupport", null),
	UPNPVERSION("upnpVersion", null),
	ISBEAMCONTENT("IsBeamContent", null),

	UPLOAD_CAPABILITIES("dlna:X_DLNACAP"),
	WELL_KNOWN_BOOKMARKS("wellKnownBookmark"),
	JLABSCAPS("jlabsCaps", null);
	;

	/**
	 * Marker value in the lookup maps meaning the key has no counterpart on the other side.
	 */
	final static String SKIP_ELEMENT = "SkipIt";

	/**
	 * Keyed by UPnP name with the Twonky key as value; sTwonkyToUpnpMap is the reverse.
	 */
	static Map sUpnpToTwonkyMap = new HashMap();
	static Map sTwonkyToUpnpMap = new HashMap();

	private String mUpnpVal;
	private String mTwonkyVal;

    static {
    	// Runs after every constant and both maps exist, because the maps are declared above this
    	// block and static initializers run in source order.
    	for (MetadataKey itemKey: MetadataKey.values()) {
    		if (itemKey.mUpnpVal != null) {
    			sUpnpToTwonkyMap.put(itemKey.mUpnpVal, itemKey.mTwonkyVal == null ? SKIP_ELEMENT : itemKey.mTwonkyVal);
            }
    		if (itemKey.mTwonkyVal != null) {
            	sTwonkyToUpnpMap.put(itemKey.mTwonkyVal, itemKey.mUpnpVal == null ? SKIP_ELEMENT : itemKey.mUpnpVal);
            }
    	}
    }

	/**
	 * Interning lets equal key text share one String instance.
	 */
	MetadataKey(String twonky_upnp) {
		mTwonkyVal = twonky_upnp.intern();
		mUpnpVal = mTwonkyVal;
	}

	/**
	 * Nulls stay null so the static block can tell which side is missing.
	 */
	MetadataKey(String twonky, String upnp) {
		mTwonkyVal = (twonky == null ? null : twonky.intern());
		mUpnpVal = (upnp == null ? null : upnp.intern());
	}
}
