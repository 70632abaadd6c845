package com.lorravo.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a long-duration toast from either a string resource id or literal text.
 */
public class CustomerToast {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
