/*
 * Robolectric tests for login through GamebossLoginActivity, which is followed by the platform
 * account check, and for logout. They read the outcome from Unity messages, toasts, the saved
 * preferences and whether the screen is finishing.
 */
package com.teldelix.google.bif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lorravo.R;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.GBConstants;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.usersystem.GamebossLoginActivity;
import com.lorravo.sdk.util.ShareFileUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Login through the GB screen and the platform check, and logout. */
public class LoginLogoutTest extends AppTestBase {

	@Test
	public void loginGivesUnityThePlatformAccountAndAWrongPasswordFails() throws Exception {
		initGame();
		// The nanoTime suffix gives each run an account name the server has not seen before.
		String account = "hero" + System.nanoTime();
		GamebossLoginActivity screen = login(account, "");
		// An empty password is caught on the screen: it shows the input-empty toast and stays
		// open.
		assertEquals(activity.getString(R.string.gameboss_input_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		screen = login(account, "secret1");
		JSONObject result = unityResult(2);
		assertEquals(4, result.getIntValue("resultCode"));
		JSONObject data = result.getJSONObject("data");
		assertEquals(account, data.getString("nickName"));
		assertEquals(GBHttpHelper.getInstance().userId, data.getString("channelUid"));
		assertEquals("heima", data.getString("channel"));
		assertEquals(1001, data.getIntValue("productId"));
		assertTrue(data.getLongValue("uid") > 0);
		// The access token has 36 characters, the length of a UUID string (32 hex digits plus 4
		// hyphens).
		assertEquals(36, data.getString("accessToken").length());
		assertTrue(screen.isFinishing());
		assertEquals(account, ShareFileUtil.getString(activity, "account"));

		screen = login(account, "wrong");
		// A wrong password reports resultCode 3 and keeps the screen open.
		assertEquals(3, unityResult(3).getIntValue("resultCode"));
		assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void logoutEndsTheSessionAndInitsAgain() throws Exception {
		initAndLogin();
		final GBSdkAPI sdk = GBSdkAPI.getInstance();
		final List<Result> heard = new ArrayList<>();
		// This listener unregisters itself while a result is being dispatched; the second listener
		// must still receive the logout, so removing one during dispatch must not skip the others.
		sdk.registeredCallback(new IGBCallback() {
			@Override
			public void onResponse(Result result) {
				sdk.unregisteredCallback(this);
			}

			@Override
			public void onError(Exception e) {
			}
		});
		sdk.registeredCallback(new IGBCallback() {
			@Override
			public void onResponse(Result result) {
				heard.add(result);
			}

			@Override
			public void onError(Exception e) {
			}
		});
		activity.doLogout("SDKListening");
		assertEquals(GBConstants.GBCallbackType.LOGOUT, heard.get(0).getType());
		assertEquals("SDKListening.OnLogin {\"resultCode\":5}", unity().get(2));
		assertFalse(GBSdkAPI.getInstance().isLogin());
		assertEquals("", ShareFileUtil.getString(activity, "userId"));
		// Clearing isInit and then waiting for it shows that logout starts a new init; the Unity
		// count of 3 shows that the re-init sends no new message.
		GBHttpHelper.getInstance().isInit = false;
		await(() -> GBHttpHelper.getInstance().isInit);
		assertEquals(3, unity().size());
	}
}
