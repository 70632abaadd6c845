/*
 * Robolectric tests for the calls the game makes on MainActivity after start or login: role data
 * pushed to the server, exit, account management, BI events, the Facebook share special functions,
 * and the clipboard. Server-side effects are read back from the kind-keyed lists returned by
 * server.records. Unity-side effects are read from the messages returned by unity() and
 * unityResult. Each test counts the existing records before acting and only indexes the ones added
 * after that count.
 */
package com.teldelix.google.bif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.internal.ShareConstants;
import com.lorravo.R;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.callback.ShareResult;
import com.lorravo.sdk.core.GBSdkAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Role data, exit, account manage, BI, the special functions (share) and the clipboard. */
public class GameCallsTest extends AppTestBase {

	/**
	 * Builds the role JSON that setExtData parses; only the zone and the role name vary.
	 */
	private static String role(String zone, String name) {
		return "{\"ROLE_ID\":\"r1\",\"ZONE_ID\":\"" + zone + "\",\"ROLE_NAME\":\"" + name + "\",\"ROLE_LEVEL\":\"3\",\"ACTION\":\"1\"}";
	}

	@Test
	public void enteringTheGameSendsTheServerIdByTheChannelRule() throws Exception {
		initAndLogin();
		final String userId = GBHttpHelper.getInstance().userId;
		// Earlier logins may already have added server records, so later indexes start at this
		// count.
		int pushes = server.records("server").size();
		activity.setExtData(role("s1", "Knight"));
		activity.setExtData(role("-3", "Knight"));
		await(() -> server.records("server").size() == pushes + 2);
		List<JSONObject> records = server.records("server");
		// A zone that is not a number is sent as the absolute value of its String hashCode, as
		// with "s1" here, while zone "-3" is sent as "1".
		assertEquals(String.valueOf(Math.abs("s1".hashCode())), records.get(pushes).getString("serverId"));
		assertEquals("1", records.get(pushes + 1).getString("serverId"));
		assertEquals(userId, records.get(pushes + 1).getString("userId"));

		activity.setExtData(role("7", ""));
		// An empty role name only shows the error toast.
		assertEquals(activity.getString(R.string.gameboss_role_name_error), ShadowToast.getTextOfLatestToast());
		activity.setExtData("{not json");
		// Neither the nameless role nor the malformed JSON may reach the server, and await cannot
		// wait for something that never happens, so the test sleeps and then compares the count.
		Thread.sleep(100);
		assertEquals(pushes + 2, server.records("server").size());
	}

	@Test
	public void exitAccountManageAndBiReachTheirEnds() throws Exception {
		initAndLogin();
		activity.doExit("SDKListening", "OnExit");
		// Index 2 follows the init and login messages.
		assertEquals("SDKListening.OnExit {\"resultCode\":9}", unity().get(2));
		activity.accountManager(null);
		// Account management reports resultCode 5, the same code that logout sends to OnLogin.
		assertEquals(5, unityResult(4).getIntValue("resultCode"));

		int records = server.records("bi").size();
		activity.sendBI("shop", "{\"gold\":5}");
		await(() -> server.records("bi").size() == records + 1);
		JSONObject bi = server.records("bi").get(records);
		// The "shop" event is recorded under the metric Economy, its data passes through
		// unchanged, and the channel comes from the packaged config.
		assertEquals("Economy", bi.getString("metric"));
		assertEquals("{\"gold\":5}", bi.getString("data"));
		assertEquals("heima", bi.getString("channel"));

		activity.productInfo("SDKListening", "OnProducts");
		activity.supportThirdPay("SDKListening", "OnThird");
		activity.upLoadingBiData("{}", "key");
		// The three calls send nothing to Unity: the count stays at init, login, exit and account
		// management.
		assertEquals(4, unity().size());
	}

	@Test
	public void facebookShareResultsReachListeners() throws Exception {
		final List<ShareResult> shares = new ArrayList<ShareResult>();
		initGame();
		GBSdkAPI.getInstance().registeredCallback(new IGBCallback() {
			@Override
			public void onResponse(Result result) {
				if (result instanceof ShareResult) {
					shares.add((ShareResult) result);
				}
			}

			@Override
			public void onError(Exception e) {
			}
		});
		// Before login, a share answers at once with code -1.
		FastSdk.invokeSpecialFunction(2, "https://bif.example/event");
		assertEquals(-1, shares.get(0).getCode());

		String account = "sharer" + System.nanoTime();
		login(account, "pass1");
		// The parsed result is not used; the call only lets the login message reach Unity before
		// the test continues.
		unityResult(2);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		controller.pause().resume();
		// Once INTERNET is granted and the activity resumes, code 2 is listed as the Facebook url
		// share.
		assertEquals("facebook分享url", FastSdk.getSpecialFunctionCodes().get(2));
		FastSdk.invokeSpecialFunction(2, "https://bif.example/event");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Bundle posted = new Bundle();
		posted.putString(ShareConstants.WEB_DIALOG_RESULT_PARAM_POST_ID, "post-1");
		// Feeding a protocol result that carries a post id back to the started activity must give
		// code 0 and that post id.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
				NativeProtocol.createProtocolResultIntent(started.intent, posted, null));
		assertEquals(0, shares.get(1).getCode());
		assertEquals("post-1", shares.get(1).getPostId());

		FastSdk.invokeSpecialFunction(1, "https://bif.example/a.png");
		started = shadowOf(activity).getNextStartedActivityForResult();
		Intent cancelled = NativeProtocol.createProtocolResultIntent(started.intent, null,
				new FacebookOperationCanceledException("cancel"));
		// A cancelled image share (code 1) reports -1 like the failure before login.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, cancelled);
		assertEquals(-1, shares.get(2).getCode());
	}

	@Test
	public void copyFromAThreadWithoutALooperFillsTheClipboard() throws Exception {
		startGame();
		// The plain thread has no Looper, like the game engine's thread; join makes sure the copy
		// has finished before the clipboard is read.
		Thread unityThread = new Thread(() -> MainActivity.copy(activity, "invite-42"));
		unityThread.start();
		unityThread.join();
		assertEquals("invite-42", MainActivity.getText());
	}
}
