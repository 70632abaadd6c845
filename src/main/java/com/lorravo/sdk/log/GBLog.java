package com.lorravo.sdk.log;

import android.util.Log;

/**
 * Writes info-level Logcat lines under one tag, with a fixed prefix on each message.
 */
public class GBLog {

    public static final String TAG = "CH_log";

    public static void i(String msg) {
        Log.i(TAG, "4.7_" + msg);
    }
}
