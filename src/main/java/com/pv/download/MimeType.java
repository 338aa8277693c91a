/*
 * Works out a MIME type string from the path part of a URL by testing its file extension against a
 * fixed chain of checks. It returns null when the path is null or nothing matches.
 */
package com.pv.download;

import android.net.Uri;

public class MimeType {
	
	public static String checkForMedia(String url) {
		String result = null;
		String basePath = Uri.parse(url).getPath();
		if (basePath != null) {
			// Lowercasing first lets "CLIP.MP4" match the same tests as "clip.mp4".
			basePath = basePath.toLowerCase();
			// The tests run in order and the first match wins. The later tests in the chain use
			// indexOf rather than endsWith, so those extensions match anywhere in the path, such
			// as "/v.ism/manifest". ".m2ts" is tested before ".m2t" because ".m2t" is a prefix of
			// it.
			if (basePath.endsWith(".mp3")) { result = "audio/mp3";}
			else if (basePath.endsWith(".mp4") ||
							 basePath.endsWith(".3gp") ||
							 basePath.endsWith(".3g2") ||
							 basePath.endsWith(".m4v")) {
				result = "video/mp4";
			}
			else if (basePath.endsWith(".m4a")) { result = "audio/mp4";}
			else if (basePath.endsWith(".wmv")) { result = "video/x-ms-wmv"; }				
			else if (basePath.endsWith(".wma")) { result = "audio/x-ms-wma"; }				
			else if (basePath.endsWith(".asf")) { result = "video/x-ms-asf"; }				
			else if(basePath.endsWith(".bmp")) { result = "image/bmp"; }
			else if(basePath.endsWith(".gif")) { result = "image/gif"; }
			else if(basePath.endsWith(".jpg") || basePath.endsWith(".jpeg")) { result = "image/jpeg"; }
			else if(basePath.endsWith(".png")) { result = "image/png"; }
			else if(basePath.endsWith(".mov")) { result = "video/quicktime"; }
			else if(basePath.endsWith(".m3u8")) { result = "application/x-mpegurl"; }
			else if(basePath.indexOf(".ism") != -1) { result = "video/mpeg";}
			else if(basePath.indexOf(".tts") != -1 ||
							basePath.indexOf(".m2ts") != -1||
							basePath.indexOf(".mts") != -1) { result = "video/vnd.dlna.mpeg-tts";}
			else if(basePath.indexOf(".ts") != -1 || basePath.indexOf(".m2t") != -1) { result = "video/mpeg";}
			else if(basePath.indexOf(".mkv") != -1) { result = "video/x-matroska";}
		}
		
		return result;
	}
	
}
