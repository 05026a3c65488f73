/*
 * Stores and reads int battery levels in the private "sinks" SharedPreferences file, under keys
 * the caller chooses.
 */
package com.ixlevex.sinks.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("sinks", Context.MODE_PRIVATE);
    }

    public static void setElectric(Context context, String key, int electric) {
        // apply writes to disk in the background, but a read straight afterwards already sees the
        // new value.
        preferences(context).edit().putInt(key, electric).apply();
    }

    public static int getElectric(Context context, String key) {
        // Missing keys read as 0.
        return preferences(context).getInt(key, 0);
    }
}
