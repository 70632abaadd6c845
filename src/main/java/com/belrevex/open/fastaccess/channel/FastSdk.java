package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's entry to the framework. The channel and its config are set by BelrevexApplication
 * when the Application attaches.
 */
public class FastSdk {
	public static final int REQUEST_PERMISSIONS = 1001;

	/** Run-time permissions the app needs, with why, in the order they were registered. */
	private static final Map<String, String> permissions = new LinkedHashMap<String, String>();
	static BuildPackageInfo buildPackageInfo;
	static ChannelInterface channelInterface;

	public static void setPermissions(String permission, String description) {
		permissions.put(permission, description);
	}

	/**
	 * Asks at run time for the registered permissions that are not granted yet.
	 */
	public static void init(Activity activity) {
		List<String> missing = new ArrayList<String>();
		for (Map.Entry<String, String> permission : permissions.entrySet()) {
			if (ContextCompat.checkSelfPermission(activity, permission.getKey()) != PackageManager.PERMISSION_GRANTED) {
				LogUtil.i("request " + permission.getKey() + ": " + permission.getValue());
				missing.add(permission.getKey());
			}
		}
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
		}
	}

	public static ChannelInterface getChannelInterface() {
		return channelInterface;
	}

	public static BuildPackageInfo.ChannelInfo getChannelInfo() {
		return buildPackageInfo.getChannelInfo();
	}

	public static void pay(Activity activity, PayParams payParams, PayCallback payCallback) {
		channelInterface.pay(activity, payParams, payCallback);
	}

	public static Map<Integer, String> getSpecialFunctionCodes() {
		return channelInterface.getSpecialFunctionCodes();
	}

	public static void invokeSpecialFunction(int functionCode, Object... params) {
		channelInterface.invokeSpecialFunction(functionCode, params);
	}

	public static BiInterface getBiInterface(Context context) {
		return new BiInterface();
	}

	/** A platform request body, tagged with this build's product and channel. */
	public static JSONObject platformRequest() {
		JSONObject body = new JSONObject();
		body.put("productId", getChannelInfo().getProductId());
		body.put("channel", getChannelInfo().getChannel());
		return body;
	}

	public static String platformUrl(String path) {
		return buildPackageInfo.getPlatformUrl() + path;
	}
}
