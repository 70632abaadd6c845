package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * What the game calls on its channel. Lifecycle calls take the game's current Activity.
 */
public interface ChannelInterface {

	/** Keeps the callbacks for later results, then starts the channel's SDK. */
	void applicationInit(Context context, InitCallback initCallback, LoginCallback loginCallback, PayCallback payCallback);

	void login(Context context, Object customParam);

	void logout(Context context, Object extend);

	void exit(Context context, Object extend, ExitCallback exitCallback);

	void pay(Context context, PayParams extend, PayCallback payCallback);

	void accountManage(Context context, Object extend);

	/** Role data from the game: ROLE_ID, ZONE_ID, ROLE_NAME, ROLE_LEVEL and ACTION. */
	void setUserExtData(Context context, Map<String, String> extData);

	BuildPackageInfo.ChannelInfo getChannelInfo();

	/** The special functions this channel offers, by code. */
	Map<Integer, String> getSpecialFunctionCodes();

	void invokeSpecialFunction(int functionCode, Object... params);

	void onCreate(Context context);

	void onStart(Context context);

	void onRestart(Context context);

	void onResume(Context context);

	void onPause(Context context);

	void onStop(Context context);

	void onDestroy(Context context);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onActivityResult(Context context, int requestCode, int resultCode, Intent data);
}
