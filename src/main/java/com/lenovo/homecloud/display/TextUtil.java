/*
 * Static helpers that format byte counts and check strings against fixed regular expressions and a
 * short list of image MIME types.
 */
package com.lenovo.homecloud.display;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @hide
 */
public class TextUtil {
	public static String formatSize(long fileSize) {
		float size = fileSize;
		String result = "";
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String unit[] = { "B", "KB", "M", "G", "T" };
		int i;
		for (i = 0; i < unit.length; i++) {
			result = decimalFormat.format(size);
			result = result + unit[i];

			// The loop stops at the first unit where the whole count is under 1024: 1536 gives
			// 1536.00B, then 1.50KB. A count still large at the last unit stays in T.
			long fileS = fileSize / 1024;
			if (fileS == 0) {
				break;
			}
			size = size / 1024;
			fileSize /= 1024;
		}
		return result;
	}

	public static boolean isEmail(String email) {
		Pattern p = Pattern
				.compile("^([a-zA-Z0-9-_\\.]+@([a-zA-Z0-9-]+[\\.]{1})+[a-zA-Z0-9-]+)$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean isPhone(String phoneNumber) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(phoneNumber);
		return m.matches();
	}

	public static boolean isPassword(String password) {
		Pattern p = Pattern
				.compile("(?!^(\\d+|[a-zA-Z]+|[~!@#$%^&*?_\\.>\\-\\=\\+<\\(\\),\\[\\];:/]+)$)^[\\w~!@#$%^&*?_\\.>\\-\\=\\+<\\(\\),\\[\\];:/]{8,20}$");
		Matcher m = p.matcher(password);
		return m.matches();
	}

	public static boolean isUsername(String username) {
		Pattern p = Pattern.compile("^[a-zA-Z0-9_-]{5,20}$");
		Matcher m = p.matcher(username);
		return m.matches();
	}

	public static boolean isValidName(String fileName) {
		// An empty name matches because the count starts at 0, and isSimpleCode behaves the same
		// way.
		Pattern p = Pattern.compile("^[a-zA-Z0-9_@\\.-]{0,32}$");
		Matcher m = p.matcher(fileName);
		return m.matches();
	}

	public static boolean isSimpleCode(String c) {
		Pattern p = Pattern.compile("^[a-zA-Z0-9-]{0,20}$");
		Matcher m = p.matcher(c);
		return m.matches();
	}

	public static boolean isImageMime(String mime) {
		// Exact, case-sensitive comparison, so a null mime gives false.
		if ("image/jpeg".equals(mime) || "image/gif".equals(mime)
				|| "image/png".equals(mime) || "image/bmp".equals(mime)) {
			return true;
		}
		return false;
	}
}
