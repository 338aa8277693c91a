/*
 * Stand-in for kobjects' Base64 (kobjects is served by no package registry), on java.util.Base64.
 * Only the members the app calls.
 */
package org.kobjects.base64;

public class Base64 {

	/** Appends the Base64 text of data[start..start+len) to sb, or to a new buffer when sb is null. */
	public static StringBuffer encode(byte[] data, int start, int len, StringBuffer sb) {
		if (sb == null)
			sb = new StringBuffer();
		byte[] part = new byte[len];
		System.arraycopy(data, start, part, 0, len);
		return sb.append(java.util.Base64.getEncoder().encodeToString(part));
	}

	/** Decodes Base64 text; line breaks and other characters outside the alphabet are skipped. */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
