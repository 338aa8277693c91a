/*
 * Turns media-server browse replies into the app's content objects: media items, folders, a device
 * node with its categories, or plain category nodes. In each reply the entries are held in
 * containerContents. Each parse method builds a fresh list, and link and thumbnail URLs pass
 * through rewritePort so they point at SoapClient's port. A JSONException is logged and the method
 * returns its list as it stands, possibly partial or empty, instead of throwing.
 */
package com.lenovo.homecloud.browse;

import android.text.TextUtils;

import com.lenovo.homecloud.content.DeviceInfo;
import com.lenovo.homecloud.content.FolderNode;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.content.TransferTask;
import com.lenovo.homecloud.network.SoapClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	private final static JsonParser instance = new JsonParser();

	private JsonParser() {	
	}

	public static synchronized JsonParser getInstance() {
		return instance;
	}

	private String rewritePort(String origin) {
		String ret = null;
		try {
			if (origin != null) {
				URL url = new URL(origin);
				ret = origin.replace(String.valueOf(url.getPort()),
				        String.valueOf(SoapClient.getTwonkyPort()));
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Converts "hh:mm:ss" to milliseconds, dropping fractional seconds: "00:51:16.808" becomes
	 * "00:51:16", then 51*60+16 = 3076 seconds, returned as 3076000. Null or text without exactly
	 * three colon-separated parts gives 0; a non-numeric part throws NumberFormatException.
	 */
	private long parseDuration(String duration) {
		String[] element = new String[0];
		if (duration != null) {
			// to deal with the time like 00:51:16.808
			if (duration.contains(".")) {
				String[] temp = duration.split("\\.");
				if (temp.length == 2) {
					duration = temp[0];
				}
			}
			element = duration.split(":");
		}
		// to deal with the time like 00:51:16
		long seconds = element.length == 3 ? Long.valueOf(element[0]).longValue() * 3600L
		        + Long.valueOf(element[1]).longValue() * 60L + Long
		            .valueOf(element[2]).longValue() : 0L;
		return seconds * 1000L;
	}

	/**
	 * Builds one MediaDataM per entry with title, port-rewritten link and thumbnail, and object
	 * id, then adds fields chosen by objType.
	 */
	public ArrayList parseMediaItems(String jsonString) {
		ArrayList ret = new ArrayList();
		try {
			JSONObject root = new JSONObject(jsonString);
			JSONArray itemArray = new JSONArray(
			        root.getString(JsonKeys.containerContentsKey));
			for (int i = 0; i < itemArray.length(); i++) {
				JSONObject object = itemArray.getJSONObject(i);
				MediaDataM fileNode = new MediaDataM();
				fileNode.setSourceType(1);
				fileNode.setTitle(object.getString(JsonKeys.titleKey));
				fileNode.setUrl(rewritePort(object.getString(JsonKeys.linkKey)));
				fileNode.setThumbnailUrl(rewritePort(object
				        .getString(JsonKeys.thumbnailKey)));
				fileNode.setObjectId(object.getString(JsonKeys.objIdKey));
				// Only "V", "M" and "P" (any case) get extra fields; other types keep just the
				// common ones.
				if (object.getString(JsonKeys.objTypeKey).equalsIgnoreCase("V")) {
					fileNode.setDuration(parseDuration(object.getString(JsonKeys.durationKey)));
					fileNode.setSize(Long.valueOf(object
					        .getString(JsonKeys.contentSizeKey)));
					fileNode.setMimeType(object.getString(JsonKeys.mimeTypeKey));
				} else if (object.getString(JsonKeys.objTypeKey).equalsIgnoreCase("M")) {
					fileNode.setDuration(parseDuration(object.getString(JsonKeys.durationKey)));
					fileNode.setAlbum(object.getString(JsonKeys.albumKey));
					fileNode.setArtist(object.getString(JsonKeys.artistKey));
					fileNode.setSize(object.getLong(JsonKeys.contentSizeKey));
					fileNode.setMimeType(object.getString(JsonKeys.mimeTypeKey));
				} else if (object.getString(JsonKeys.objTypeKey).equalsIgnoreCase("P")) {
					fileNode.setSize(object.getLong(JsonKeys.contentSizeKey));
					fileNode.setTimeText(object.getString(JsonKeys.dateKey));
					fileNode.setMimeType(object.getString(JsonKeys.mimeTypeKey));
					// Resolution "1920x1080" gives width 1920 and height 1080; an empty value or
					// one not splitting into two parts leaves both unset.
					String resolution = object.getString(JsonKeys.resolutionKey);
					if (resolution != null) {
						if (!TextUtils.isEmpty(resolution)) {
							// resolution is given as "widthxheight"
							String[] resolutions = resolution.split("x");
							if (resolutions.length == 2) {
								fileNode.setHeight(Integer.parseInt(resolutions[1]));
								fileNode.setWidth(Integer.parseInt(resolutions[0]));
							}
						}
					}
				}
				ret.add(fileNode);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Maps each entry to a TransferTask with title, port-rewritten cover, child count parsed from
	 * text, and object id; entries under the playlists container also get their album as subtitle.
	 */
	public ArrayList parseFolders(String jsonString) {
		ArrayList ret = new ArrayList();
		try {

			JSONObject root = new JSONObject(jsonString);
			JSONArray folderArray = new JSONArray(
			        root.getString(JsonKeys.containerContentsKey));
			for (int i = 0; i < folderArray.length(); i++) {
				TransferTask folderNode = new TransferTask();
				JSONObject folderObject = folderArray.getJSONObject(i);
				folderNode.setTitle(folderObject.getString(JsonKeys.titleKey));
				folderNode.setCoverUrl(rewritePort(folderObject
				        .getString(JsonKeys.thumbnailKey)));
				folderNode.setChildCount(Integer.valueOf(folderObject
				        .getString(JsonKeys.childCountKey)));
				folderNode.setObjectId(folderObject.getString(JsonKeys.objIdKey));
				if (folderObject.getString(JsonKeys.objIdKey).contains(JsonKeys.musicPlaylistsId)) {
					folderNode.setSubtitle(folderObject.getString(JsonKeys.albumKey));
				}
				folderNode.setSourceType(1);
				ret.add(folderNode);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns one FolderNode for the reply's own container, whose children are DeviceInfo
	 * categories. Entries are read last to first, so children come out reversed while setIndex
	 * keeps each entry's original position. An entry "Music" under container "NAS" is titled
	 * "NAS-Music".
	 */
	public ArrayList parseContainers(String jsonString) {
		ArrayList ret = new ArrayList();
		ArrayList categories = new ArrayList();
		FolderNode deviceNode = new FolderNode();
		try {
			JSONObject root = new JSONObject(jsonString);
			JSONArray folderArray = new JSONArray(
			        root.getString(JsonKeys.containerContentsKey));
			deviceNode.setName(root.getString(JsonKeys.containerTitleKey));
			deviceNode.setPath(root.getString(JsonKeys.objIdKey));
			for (int i = folderArray.length() - 1; i >= 0; i--) {
				DeviceInfo categoryNode = new DeviceInfo();
				JSONObject containerObject = folderArray.getJSONObject(i);
				categoryNode.setChildCount(Integer.parseInt(containerObject
				        .getString(JsonKeys.childCountKey)));
				categoryNode.setCoverUrl(rewritePort(containerObject
				        .getString(JsonKeys.thumbnailKey)));
				categoryNode.setIndex(i);

				// Entries whose title contains "ALL" (case-sensitive) are left out.
				if (!containerObject.getString(JsonKeys.titleKey).contains("ALL")) {
					categoryNode.setObjectId(containerObject.getString(JsonKeys.objIdKey));
					categoryNode.setTitle(deviceNode.getName() + "-"
					        + containerObject.getString(JsonKeys.titleKey));
					categories.add(categoryNode);
				}
			}
			deviceNode.setChildren(categories);
			// Added only after every entry parsed, so any JSONException leaves the returned list
			// empty.
			ret.add(deviceNode);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Maps each entry to a FolderNode with title as name and object id as path, in reverse of the
	 * reply's order.
	 */
	public ArrayList parseCategories(String jsonString) {
		ArrayList categories = new ArrayList();
		try {
			JSONObject root = new JSONObject(jsonString);
			JSONArray folderArray = new JSONArray(
			        root.getString(JsonKeys.containerContentsKey));
			for (int i = folderArray.length() - 1; i >= 0; i--) {
				JSONObject folderObject = folderArray.getJSONObject(i);
				FolderNode category = new FolderNode();
				category.setName(folderObject
				        .getString(JsonKeys.titleKey));
				category.setPath(folderObject
				        .getString(JsonKeys.objIdKey));
				categories.add(category);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return categories;
	}
}
