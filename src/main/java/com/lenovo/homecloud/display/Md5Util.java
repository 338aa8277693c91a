/*
 * Computes the MD5 of a file's contents as a 32-character lowercase hex string. The two methods
 * share one algorithm; computePathMd5 only wraps the path in a File first.
 */
package com.lenovo.homecloud.display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
	public static String computeFileMd5(File file) {
		// The file is streamed in 1024-byte chunks, so memory use does not grow with the file
		// size.
		byte[] buffer = new byte[1024];
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			try {
				int len;
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				// The finally block closes the stream even when a read throws.
				in.close();
			}
		} catch (NoSuchAlgorithmException e) {
			// The exceptions are only printed. On an I/O failure, the digest below covers just the
			// bytes read so far, and no bytes at all when the file could not be opened.
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Signum 1 makes the 16 digest bytes a positive number, so toString(16) has no minus sign.
		// It drops leading zero digits, though, which the loop then puts back.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		StringBuffer buf = new StringBuffer(bigInt.toString(16));
		int len = buf.length();
		// For example, a digest whose first byte is 0x0a yields 31 hex digits, and one "0" is
		// inserted to reach 32.
		for (int i = 0; i < (32 - len); i++) {
			buf.insert(0, "0");
		}
		return buf.toString();
	}
	
	
	public static String computePathMd5(String path) {
		File file = new File(path);
		byte[] buffer = new byte[1024];
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			try {
				int len;
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				in.close();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The same hex conversion and zero padding as computeFileMd5, applied to the digest of the
		// file at path.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		StringBuffer buf = new StringBuffer(bigInt.toString(16));
		int len = buf.length();
		for (int i = 0; i < (32 - len); i++) {
			buf.insert(0, "0");
		}
		return buf.toString();
	}
}
