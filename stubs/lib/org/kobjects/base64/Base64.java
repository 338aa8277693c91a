/*
 * Stand-in for kobjects' Base64 (kobjects is served by no package registry), on java.util.Base64.
 * Only the members the app calls.
 */
package org.kobjects.base64;

public class Base64 {

	/** The Base64 text of data[start..start+len), in a new buffer (the app passes no sb). */
	public static StringBuffer encode(byte[] data, int start, int len, StringBuffer sb) {
		byte[] part = new byte[len];
		System.arraycopy(data, start, part, 0, len);
		return new StringBuffer(java.util.Base64.getEncoder().encodeToString(part));
	}

	/** Decodes Base64 text; line breaks and other characters outside the alphabet are skipped. */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
