/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.util.Log;

public class LogUtil {
	public static final String TAG = "fastaccess";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
