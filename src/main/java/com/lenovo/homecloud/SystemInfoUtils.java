package com.lenovo.homecloud;

/**
 * Checks on names sent to the box.
 */
public class SystemInfoUtils {

	/**
	 * A folder name is refused above 254 bytes (the box allows 256 with the path separators);
	 * NewFileActivity.clampNameLength cuts a typed name back to that length.
	 */
	public static boolean isInValidFolderName(String name) {
		return name.getBytes().length > 254;
	}
}
