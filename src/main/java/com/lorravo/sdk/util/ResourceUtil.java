/*
 * Looks resources up by name at run time through Resources.getIdentifier, always in the context's
 * own package. An unknown name yields id 0, so getStrByRes then calls getString(0), which throws
 * Resources.NotFoundException.
 */
package com.lorravo.sdk.util;

import android.content.Context;

/**
 * Resource ids by name, in the app's own package.
 */
public class ResourceUtil {

    public static String getStrByRes(Context context, String name) {
        // Chains the name lookup into getString, so it inherits the id-0 failure for unknown
        // names.
        return context.getString(getStringId(context, name));
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
