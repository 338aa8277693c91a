package com.pv.util;

public class ObjectUtils {
	/**
	 * If any element of the passed array is null, then a
	 * {@link NullPointerException} is raised.
	 * 
	 * @param objects
	 *            the array to check.
	 * @throws NullPointerException
	 *             if any element of the array is null.
	 */
	public static void checkNoneNull (Object[] objects) {
		// Scans from the last element back, so the message names the highest null index. A null
		// array throws from the length access.
		for (int i = objects.length; --i >= 0;) {
			if (objects[i] == null) {
				throw new NullPointerException ("element " + i + " is null.");
			}
		}
	}

	/**
	 * If the passed object is null then a {@link NullPointerException} is raised.
	 * 
	 * @param a
	 *            the object to check.
	 * @throws NullPointerException
	 *             if a is null.
	 */
	public static void checkNotNull (Object a) {
		if (a == null) {
			// No message is given; the caller's stack trace identifies the argument.
			throw new NullPointerException ();
		}
	}

	/**
	 * If any of the passed objects is null then a {@link NullPointerException} is raised.
	 * 
	 * @param a
	 *            the object to check.
	 * @param b
	 *            the object to check.
	 * @throws NullPointerException
	 *             if a or b is null.
	 */
	public static void checkNotNull (Object a, Object b) {
		if (a == null || b == null) {
			throw new NullPointerException ();
		}
	}

	/**
	 * If any of the passed objects is null then a {@link NullPointerException} is raised.
	 * 
	 * @param a
	 *            the object to check.
	 * @param b
	 *            the object to check.
	 * @param c
	 *            the object to check.
	 * @throws NullPointerException
	 *             if a, b or c is null.
	 */
	public static void checkNotNull (Object a, Object b, Object c) {
		if (a == null || b == null || c == null) {
			throw new NullPointerException ();
		}
	}

	/**
	 * Returns true if a equals b or a and b are both null.
	 * 
	 * @param a
	 *            an object.
	 * @param b
	 *            another object.
	 * @return true if a equals b or a and b are both null.
	 */
	public static boolean equal (Object a, Object b) {
		// Both null gives true and one null gives false. The same reference gives true without
		// calling equals; otherwise a.equals(b) decides.
		return a == null || b == null || a == b ? a == b : a.equals (b);
	}

	/**
	 * Returns true if the passed array is either null or has no elements.
	 * 
	 * @param bytes
	 *            the array to check.
	 * @return true if the passed array is either null or has no elements.
	 */
	public static boolean isEmpty (byte[] bytes) {
		return bytes == null || bytes.length == 0;
	}

	/**
	 * Returns true if the passed array is either null or has no elements.
	 * 
	 * @param chars
	 *            the array to check.
	 * @return true if the passed array is either null or has no elements.
	 */
	public static boolean isEmpty (char[] chars) {
		return chars == null || chars.length == 0;
	}

	/**
	 * True for a null array or one of zero length, as with the other overloads.
	 */
	public static boolean isEmpty (double[] doubles) {
		return doubles == null || doubles.length == 0;
	}

	/**
	 * True for a null array or one of zero length.
	 */
	public static boolean isEmpty (float[] floats) {
		return floats == null || floats.length == 0;
	}

	/**
	 * Returns true if the passed array is either null or has no elements.
	 * 
	 * @param ints
	 *            the array to check.
	 * @return true if the passed array is either null or has no elements.
	 */
	public static boolean isEmpty (int[] ints) {
		return ints == null || ints.length == 0;
	}

	/**
	 * True for a null array or one of zero length.
	 */
	public static boolean isEmpty (long[] longs) {
		return longs == null || longs.length == 0;
	}

	/**
	 * Returns true if the passed array is either null or has no elements.
	 * 
	 * @param objects
	 *            the array to check.
	 * @return true if the passed array is either null or has no elements.
	 */
	public static boolean isEmpty (Object[] objects) {
		return objects == null || objects.length == 0;
	}

	/**
	 * True for a null array or one of zero length.
	 */
	public static boolean isEmpty (short[] shorts) {
		return shorts == null || shorts.length == 0;
	}

	/**
	 * Returns true if the passed array is either null or has no elements.
	 * 
	 * @param bytes
	 *            the array to check.
	 * @return true if the passed array is either null or has no elements.
	 */
	public static boolean isEmpty (boolean[] bytes) {
		return bytes == null || bytes.length == 0;
	}
}
