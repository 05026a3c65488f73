/*
 * Converts Celsius to rounded Fahrenheit: 30 gives 86, 55 gives 131 and 70 gives 158.
 */
package com.ixlevex.sinks.utils;

public class CFUtil {

    public static int cToF(float c) {
        return Math.round(c * 9 / 5 + 32);
    }
}
