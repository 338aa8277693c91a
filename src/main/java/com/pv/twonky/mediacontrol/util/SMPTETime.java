package com.pv.twonky.mediacontrol.util;

import java.util.Formatter;

/**
 * Encapsulates SMPTE time representations with a resolution of milliseconds.
 * 
 * The default format is HH:MM:SS[.m[m[m[m]]]], but the last field can also be
 * separated by a colon (':'), in which case the field represents frame count
 * and a frame rate is required in order to perform calculations.  If no valid
 * frame rate is given, the default frame rate is 30 fps.
 */
public class SMPTETime {

	private static final int DEFAULT_FRAMES_PER_SECOND = 30;

	/**
	 * Shared scratch instance for the static helpers. They change its fields, so each use locks on
	 * it.
	 */
	private static final SMPTETime staticTime = new SMPTETime();

	private int hours;
	private int mins;
	private int secs;
	private int fraction;
	private boolean isMillis = true;

	public SMPTETime() {
		super();
	}

	/**
	 * Creates a new SMPTETime object, initialized with a value from
	 * milliseconds.  The SMPTETime object now has a resolution of
	 * milliseconds and is initialized with the equivalent of "H:MM:SS.mmm".
	 */
	public SMPTETime(long millis) {
		setMillis(millis);
	}

	/**
	 * @param millis the time expressed in milliseconds.
	 * @param framesPerSecond the frame rate per second.
	 */
	public SMPTETime(long millis, int framesPerSecond) {
		setMillis(millis, framesPerSecond);
	}

	/**
	 * Creates a new SMPTETime object, initialized with a string.  The string
	 * must be in a valid SMPTE format.
	 *
	 * @param text A string in the format of "H:MM:SS[.m[m[m[m]]]]".
	 */
	public SMPTETime(String text) {
		setString(text);
	}

	/**
	 * Convenience method to create a millis value from a string.
	 *
	 * @param text A string in the format of "H:MM:SS[.m[m[m[m]]]]".
	 */
	public static long toMillis(String text) {
		// A frame-count string is converted at the default 30 fps.
		synchronized (staticTime) {
			staticTime.setString(text);
			return staticTime.toMillis(DEFAULT_FRAMES_PER_SECOND);
		}
	}

	/**
	 * Convenience method to create a millis value from a string.
	 *
	 * @param text A string in the format of "H:MM:SS[.m[m[m[m]]]]" or a
	 * string in the format of "H:MM:SS:FF", where "FF" is the frame count.
	 * 
	 * @param framesPerSecond the frame rate per second, used to calculate
	 * milliseconds from the frame count if the "FF" index is used in the
	 * time string.
	 */
	public static long toMillis(String text, int framesPerSecond) {
		synchronized (staticTime) {
			staticTime.setString(text);
			return staticTime.toMillis(framesPerSecond);
		}
	}

	/**
	 * Convenience method to create a string from a millis value.
	 *
	 * @param millis the time expressed in milliseconds.
	 *
	 * @return the value formatted using the "H:MM:SS.mmm" SMPTE format.
	 */
	public static String toString(long millis) {
		synchronized (staticTime) {
			staticTime.setMillis(millis);
			return staticTime.toString();
		}
	}

	/**
	 * Convenience method to create a string from a millis value.
	 *
	 * @param millis the time expressed in milliseconds.
	 *
	 * @param framesPerSecond the frame rate per second.
	 *
	 * @return the value formatted using the "H:MM:SS:FF" SMPTE format.
	 */
	public static String toString(long millis, int framesPerSecond) {
		synchronized (staticTime) {
			staticTime.setMillis(millis, framesPerSecond);
			return staticTime.toString();
		}
	}

	/**
	 * @return the millisecond or frame count.
	 */
	public int getFraction() {
		return fraction;
	}

	/**
	 * @return the hour count.
	 */
	public int getHours() {
		return hours;
	}

	/**
	 * @return the minute count.
	 */
	public int getMinutes() {
		return mins;
	}

	/**
	 * @return the second count.
	 */
	public int getSeconds() {
		return secs;
	}

	/**
	 * @return true if the fraction value expresses milliseconds; false
	 * if the fraction value is a frame count.
	 */
	public boolean isFractionMillis() {
		return isMillis;
	}

	/**
	 * Initializes the object with milliseconds.
	 */
	public void setMillis(long millis) {
		isMillis = true;

		// Example: 3723456 ms gives fraction 456, secs 3, mins 2, hours 1, printed as
		// "01:02:03.456". A negative input makes every field negative.
		fraction = (int) (millis % 1000L);
		millis = (millis - fraction) / 1000L;

		secs = (int) (millis % 60L);
		millis = (millis - secs) / 60L;

		mins = (int) (millis % 60L);
		millis = (millis - mins) / 60L;

		hours = (int) millis;
	}

	/**
	 * Initializes the object with milliseconds and a frame rate.
	 *
	 * @param millis the time expressed in milliseconds.
	 * @param framesPerSecond the frame rate per second, used to calculate the
	 * frame count.
	 */
	public void setMillis(long millis, int framesPerSecond) {
		setMillis(millis);
		// Frames are truncated. For example, 500 ms at 25 fps gives 12, not 12.5.
		fraction = fraction * framesPerSecond / 1000;
		isMillis = false;
	}

	/**
	 * Sets the object using a string.
	 *
	 * @param time A string in the format of "H:MM:SS[.m[m[m[m]]]]" or a
	 * string in the format of "H:MM:SS:FF", where "FF" is the frame count.
	 */
	public void setString(String time) {

		// ':', ';' and '.' all act as separators.
		String[] fields = time.split("[:;.]");

		// Millisecond form requires both ':' and '.'. Anything else is read as frame form, and a
		// missing last field means fraction 0.
		final boolean isMillisForm = time.contains(":") && time.contains(".");
		// Two fields in frame form, or three in millisecond form, are read as MM:SS[...] with
		// hours 0.
		final boolean skipHoursField = isMillisForm ? (fields.length == 3) : (fields.length == 2);

		// If the hours field is skipped, the indexing shifts so that
		// the minutes field is actually at index 0.
		final int index = skipHoursField ? -1 : 0;

		// Frame form takes 2 to 4 fields and millisecond form 3 to 4. Any other count, or a
		// non-numeric field, throws IllegalArgumentException.
		if ((fields.length < (isMillisForm ? 3 : 2)) || (fields.length > 4))
			throw new IllegalArgumentException();

		int h, m, s, f;
		try {
			h = skipHoursField ? 0 : Integer.parseInt(fields[0]);
			m = Integer.parseInt(fields[1 + index]);
			s = Integer.parseInt(fields[2 + index]);
			f = (fields.length == 3 + index) ? 0 : Integer.parseInt(fields[3 + index]);
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException(e);
		}

		hours = h;
		mins = m;
		secs = s;
		fraction = f;

		isMillis = isMillisForm;

		// Scales the decimal digits to milliseconds. Examples: ".5" gives 500, ".05" gives 50,
		// ".1235" rounds to 124, and ".12345" is cut to 1234 and then rounds to 123.
		if (isMillis && (fraction != 0)) {
			// Note: Need to reduce precision of fraction with this simplistic formula,
			// taking into consideration that the exact value expression cannot be
			// expressed in milliseconds in all cases
			int count = fields[3 + index].length();
			while (count < 3) {
				fraction *= 10;
				count++;
			}
			while (count > 4) {
				fraction /= 10;
				count--;
			}
			if (count == 4)
				fraction = (fraction + 5) / 10;
		}
	}

	/**
	 * @return the time expressed in milliseconds.  Since the default format
	 * is HH:MM:SS[.m[m[m[m]]]], the default frame rate is used for times
	 * expressed as "H:MM:SS:FF".
	 */
	public long toMillis() {
		return toMillis(DEFAULT_FRAMES_PER_SECOND);
	}

	/**
	 * @return the time expressed in milliseconds, using the provided frame
	 * rate to calculate result if the current time values are frame counts.
	 * A non-positive frame rate falls back to the default frame rate.
	 */
	public long toMillis(int framesPerSecond) {
		// Computed in int before widening, so the result is exact only below 2^31 ms, about 596
		// hours.
		long millis = ((hours * 60 + mins) * 60 + secs ) * 1000;
		if (isMillis)
			return millis + fraction;
		else {
			int fps = framesPerSecond <= 0 ? DEFAULT_FRAMES_PER_SECOND : framesPerSecond;
			// Example: 15 frames at 30 fps gives 500 ms. The remainder is truncated.
			return millis + (fraction * 1000 / fps);
		}
	}

	@Override
	public String toString() {
		// Fields are zero-padded to two digits (three for ms). Larger values, such as hours above
		// 99, print in full.
		if (isMillis)
			return new Formatter().format("%02d:%02d:%02d.%03d", hours, mins, secs,
						fraction).toString();
		else
			return new Formatter().format("%02d:%02d:%02d:%02d", hours, mins, secs,
						fraction).toString();
	}
}
