/*
 * Holds the string constants used for the media server's JSON replies. The ids are container
 * object ids, which form a "$"-separated path from the root "0". The other constants are the field
 * names looked up in each returned object. JsonParser reads the field names through JSONObject
 * lookups and matches the playlists id inside object ids.
 */
package com.lenovo.homecloud.browse;

public class JsonKeys {
	/**
	 * Ids nest by appending "$" and a number to the parent id: "0" is the root, "0$1" the music
	 * root and "0$1$8" a container under it, so each id here starts with its parent's id.
	 */
	public static String rootId = "0";
	public static String musicRootId = "0$1";
	public static String musicArtistsId = "0$1$8";
	public static String musicAlbumsId = "0$1$9";
	public static String musicGenresId = "0$1$10";
	public static String musicFoldersId = "0$1$11";
	/**
	 * JsonParser tests object ids with contains() against this value, so any id holding "0$1$12",
	 * including one nested deeper under it, counts as a playlist entry.
	 */
	public static String musicPlaylistsId = "0$1$12";
	public static String musicTracksId = "0$1$13";
	public static String musicFavoritesId = "0$1$14";
	public static String musicRecentId = "0$1$15";
	public static String musicSongsId = "0$1$17";
	public static String musicDecadesId = "0$1$16";
	public static String musicComposersId = "0$1$18";
	public static String musicOthersId = "0$1$19";
	public static String pictureRootId = "0$2";
	public static String picturesAllId = "0$2$20";
	public static String pictureAlbumsId = "0$2$21";
	public static String pictureDatesId = "0$2$22";
	public static String pictureFoldersId = "0$2$23";
	public static String pictureTimelineId = "0$2$24";
	public static String pictureFavoritesId = "0$2$25";
	public static String picturePlacesId = "0$2$26";
	public static String videoRootId = "0$3";
	public static String videosAllId = "0$3$27";
	public static String videoFoldersId = "0$3$28";
	public static String videoDatesId = "0$3$30";
	public static String videoGenresId = "0$3$33";
	public static String videoArtistsId = "0$3$34";
	public static String videoTagsId = "0$3$35";
	
	/**
	 * JSONObject matches field names case-sensitively, so exact spellings such as the lowercase
	 * "contentsize" beside camel-case "childCount" must match the server's replies.
	 */
	public static String containerTitleKey = "containerTitle";
	public static String parentIdKey = "parentId";
	public static String objIdKey = "objId";
	public static String containerContentsKey = "containerContents";
	public static String indexKey = "index";
	public static String linkKey = "link";
	public static String mimeKey = "mime";
	public static String thumbnailKey = "thumbnail";
	public static String titleKey = "title";
	public static String objTypeKey = "objType";
	public static String nodeTypeKey = "nodeType";
	public static String extensionKey = "extension";
	public static String addedTimeKey = "addedTime";
	public static String lastUpdatedKey = "lastUpdated";
	public static String albumKey = "album";
	public static String genreKey = "genre";
	public static String durationKey = "duration";
	public static String contentSizeKey = "contentsize";
	public static String dateKey = "date";
	public static String yearKey = "year";
	public static String resolutionKey = "resolution";
	public static String bitrateKey = "bitrate";
	public static String filenameKey = "filename";
	public static String resKey = "res";
	public static String modificationTimeKey = "modificationTime";
	public static String artistKey = "artist";
	public static String creatorKey = "creator";
	public static String albumArtistKey = "albumartist";
	public static String composerKey = "composer";
	public static String trackNumberKey = "tracknumber";
	public static String childCountKey = "childCount";
	public static String playCountKey = "playcount";
	/**
	 * Same value as mimeKey; JsonParser reads the MIME type through this name.
	 */
	public static String mimeTypeKey = "mime";
}
