package com.pv.util;

public class TextUtils {

    private TextUtils() {}

    /**
     * Determines if two Strings are the same, treats null as empty String
     * 
     * @param str1
     *            the first String (not mutated)
     * @param str2
     *            the second String (not mutated)
     * @return true if the Strings have the same content.
     */
    public static boolean areEqual(final String str1, final String str2) {
        // Null and "" count as equal.
        return (toEmptyIfNull(str1).equals(toEmptyIfNull(str2)));
    }

    /**
     * Utility function to verify a String.
     * 
     * Simply throws an exception if the String is empty.
     * 
     * @param s
     *            the string to check
     * @throws IllegalArgumentException
     *             if the String is empty
     */
    public static void checkString(final String s)
            throws IllegalArgumentException {
        // A null argument throws NullPointerException here, not IllegalArgumentException.
        if (s.length() == 0) {
            throw new IllegalArgumentException("empty string");
        }
    }

    /**
     * Calculates the hash code of a string object using a custom multiplier.<br>
     * Supports null and empty Strings (which result in hash code of 0).
     * 
     * @param str
     *            the object to calculate the hash code for
     * @param multiplier
     *            a large prime number
     * @return the hash code of the string
     */
    public static int hashCode(final String str, final int multiplier) {
        // Null and "" both give 0. Otherwise the product wraps on overflow; for example "a" with
        // 31 gives 97 * 31 = 3007.
        return ((str == null) || (str.length() == 0)) ? 0 : str.hashCode()
                * multiplier;
    }
    
    /**
     * Determines if a String is empty.
     * 
     * @param str the string to check (not mutated)
     * @return true if the string is null or zero length.
     */
    public static boolean isEmpty(final String str) {
    	return ((str == null) || (str.length() == 0));
    }

    /**
     * Makes a comma or other separated list of the items. This is basically
     * String.join() from java 8.
     * 
     * @param items
     *            the List to separate
     * @param separator
     *            the separator
     * @return the separated list as a string.
     */
    public static String separate(final Iterable items, final String separator) {
        StringBuilder sb = new StringBuilder();
        // The outer loop always runs exactly once. The first flag is cleared inside the inner loop
        // after the first item. An empty Iterable gives "".
        for (boolean first = true; true; first = false) {
            for (Object item : items) {
                if (!first) {
                    sb.append(separator);
                }
                // Goes through toString(Object), so null becomes "null" and nested arrays are
                // expanded.
                sb.append(toString(item));
                first = false;
            }
            break;
        }
        return sb.toString();
    }
    
    /**
     * Special cases separate functions for primatives.
     * 
     * @param array the array to convert to a separated string
     * @param separator char(s) to separate the elements
     * @return a String containing the elements of the array
     */
    public static String separate(byte[] array, String separator) {
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	for(byte b : array) {
    		if(!first) {
    			sb.append(separator);
    		}
    		sb.append(b);
    	   first = false;
    	}
    	return sb.toString();
    }
    
    public static String separate(char[] array, String separator) {
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	for(char c : array) {
    		if(!first) {
    			sb.append(separator);
    		}
    		// Appended as a character, not as its numeric code.
    		sb.append(c);
    	   first = false;
    	}
    	return sb.toString();
    }
    
    public static String separate(double[] array, String separator) {
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	for(double d : array) {
    		if(!first) {
    			sb.append(separator);
    		}
    		sb.append(d);
    	   first = false;
    	}
    	return sb.toString();
    }
    
    public static String separate(float[] array, String separator) {
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	for(float f : array) {
    		if(!first) {
    			sb.append(separator);
    		}
    		sb.append(f);
    	   first = false;
    	}
    	return sb.toString();
    }
    
    public static String separate(int[] array, String separator) {
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	for(int i : array) {
    		if(!first) {
    			sb.append(separator);
    		}
    		sb.append(i);
    	   first = false;
    	}
    	return sb.toString();
    }
    
    public static String separate(long[] array, String separator) {
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	for(long l : array) {
    		if(!first) {
    			sb.append(separator);
    		}
    		sb.append(l);
    	   first = false;
    	}
    	return sb.toString();
    }
    
    public static String separate(Object[] array, String separator) {
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	for(Object o : array) {
    		if(!first) {
    			sb.append(separator);
    		}
    		// Goes through toString(Object), so null elements print as "null" and nested arrays
    		// recurse.
    		sb.append(toString(o));
    	   first = false;
    	}
    	return sb.toString();
    }
    
    public static String separate(short[] array, String separator) {
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	for(short s : array) {
    		if(!first) {
    			sb.append(separator);
    		}
    		sb.append(s);
    	   first = false;
    	}
    	return sb.toString();
    }
    
    public static String separate(boolean[] array, String separator) {
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	for(boolean b : array) {
    		if(!first) {
    			sb.append(separator);
    		}
    		sb.append(b);
    	   first = false;
    	}
    	return sb.toString();
    }

    /**
     * Simple convienience function to convert null strings to an empty string.
     * 
     * @param str
     *            the string to check
     * @return the string if it is not null, or an empty String if it is.
     */
    public static String toEmptyIfNull(final String str) {
        return str == null ? "" : str;
    }

    /**
     * Simple convienience function to convert empty strings to null.
     * 
     * @param s the string to check
     * @return the string if it is not empty, or null if it is null or empty.
     */
    public static String toNullIfEmpty(final String s) {
        return (s == null || s.length() == 0) ? null : s;
    }
    
    /**
     * Converts an object to its string representation.
     * 
     * Contains special cases to handle null ("null") and handles arrays,
     * including primitive arrays (recursively).
     * 
     * @param o object to convert to a string
     * @return the string representation of the object
     */
    public static String toString(Object o) {
    	if(o == null) {
    		return "null";
    	} else if(!o.getClass().isArray()) {
    		return o.toString();
    	} else if(o instanceof boolean[]) {
    		return "{" + separate((boolean[])o, ", ") + "}";
    	} else if(o instanceof byte[]) {
    		return "{" + separate((byte[])o, ", ") + "}";
    	} else if(o instanceof short[]) {
    		return "{" + separate((short[])o, ", ") + "}";
    	} else if(o instanceof char[]) {
    		return "{" + separate((char[])o, ", ") + "}";
    	} else if(o instanceof int[]) {
    		return "{" + separate((int[])o, ", ") + "}";
    	} else if(o instanceof long[]) {
    		return "{" + separate((long[])o, ", ") + "}";
    	} else if(o instanceof float[]) {
    		return "{" + separate((float[])o, ", ") + "}";
    	} else if(o instanceof double[]) {
    		return "{" + separate((double[])o, ", ") + "}";
    	} else {
    		// Any remaining array has a reference component type, so the cast to Object[] holds.
    		// For example {{1, 2}, {3}} as int[][] gives "{{1, 2}, {3}}".
    		return "{" + separate((Object[])o, ", ") + "}";
    	}
    }
}
