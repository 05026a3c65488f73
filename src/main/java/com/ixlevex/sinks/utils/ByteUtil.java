/*
 * Small byte and text conversions for device frames, battery levels and side names.
 */
package com.ixlevex.sinks.utils;

import android.content.Context;

import com.ixlevex.sinks.R;

public class ByteUtil {

    public static byte[] intToByte(int value) {
        // Keeps only the low 16 bits, high byte first: 3600 gives 0E 10.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static int byteToInt(byte[] bytes) {
        // Masks each byte, so FF FF reads as 65535, not as a negative number.
        return (bytes[0] & 0XFF) << 8 | bytes[1] & 0XFF;
    }

    //电量0..100 → 等级0..4
    public static int byteToEle(byte battery) {
        // Divides rounding up: 1 and 25 give 1, 26 gives 2, and 100 gives 4. Bytes above 127 are
        // negative in Java and give 0 or less.
        return (battery + 24) / 25;
    }

    public static String byteToLocation(Context context, byte location) {
        // Only 2 means right; every other value, including 0, means left.
        return context.getString(location == 2 ? R.string.right : R.string.left);
    }

    public static String byteToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Uppercase hex joined by spaces, the form the tests compare frames in.
            builder.append(String.format("%02X ", b));
        }
        return builder.toString().trim();
    }
}
