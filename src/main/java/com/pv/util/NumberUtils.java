/*
 * Small numeric helpers: clip overloads that bound a value to a range for char and each primitive
 * numeric type, a float division of two ints, and a division rounded up.
 */
package com.pv.util;

public class NumberUtils {

    public static char clip (char value, char min, char max) {
        // min is tested first, so if min exceeds max the result is min whenever value is below it;
        // for example, clip(5, 10, 0) gives 10.
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    public static double clip (double value, double min, double max) {
        // A NaN value fails both comparisons and comes back unchanged.
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    public static float clip (float value, float min, float max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    public static int clip (int value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    public static long clip (long value, long min, long max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    public static short clip (short value, short min, short max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    public static float divide (int dividend, int divisor) {
       // Casting before dividing keeps the fraction, so divide(7, 2) is 3.5. A zero divisor gives
       // infinity or NaN instead of throwing.
       return (float) dividend / divisor; 
    }

    public static int roundUpDivide (float dividend, float divisor) {
        // Takes the truncated quotient and adds one when a positive remainder is left: 7 / 2 gives
        // 3 + 1 = 4, while 6 / 2 gives 3.
        return (int) (dividend / divisor) + (dividend % divisor > 0 ? 1 : 0);
    }
}
