/*
 * Reads and writes string values in one private SharedPreferences file. A missing key reads as an
 * empty string. Writes use apply, so they are saved in the background, and cleanValue removes
 * every stored key at once.
 */
package com.lorravo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored GB session (account, userId, userName, token).
 */
public class ShareFileUtil {

    private static final String FILE = "gameboss_session";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // The empty-string default lets callers such as the login screen put the value straight
        // into a field.
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void cleanValue(Context context) {
        prefs(context).edit().clear().apply();
    }
}
