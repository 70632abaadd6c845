/*
 * Robolectric tests for the SDK features reached after start, init or login: the floating ball and
 * the dialogs it opens, the notice and password screens, server order verification, InMobi start,
 * runtime permissions and AppsFlyer tracking. Each test first brings the game to the state it
 * needs with a helper inherited from AppTestBase (startGame, initGame, initAndLogin). It then acts
 * through GBSdkAPI or the views and reads the outcome through Robolectric shadows: started
 * intents, dialogs, toasts, log lines and windows added to the WindowManager. Anything that
 * completes off the test thread is checked by passing a condition to await, not asserted at once.
 */
package com.teldelix.google.bif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.lorravo.R;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.data.GBAppsFlyer;
import com.lorravo.sdk.data.GBCacheMemory;
import com.lorravo.sdk.data.GBStatisticsParames;
import com.lorravo.sdk.usersystem.GamebossLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The float window and what it opens, InMobi, permissions, order check and tracking. */
public class GBSdkCallsTest extends AppTestBase {

	/** The view with this id in the windows added to the activity's WindowManager, or null. */
	private View window(int id) {
		// The float ball and its menu are added as separate windows, not into the activity's
		// layout, so activity.findViewById cannot reach them; Robolectric lists such windows in
		// ShadowWindowManagerImpl.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (window.findViewById(id) != null) {
				return window.findViewById(id);
			}
		}
		// Null means no added window holds the id, which the tests use to prove a window was
		// removed.
		return null;
	}

	@Test
	public void floatWindowShowsAfterLoginAndOpensPersonalInfo() throws Exception {
		// The returned account name is matched later against the personal-info dialog.
		String account = initAndLogin();
		// Without the overlay permission the SDK first shows this dialog; it is kept so that a
		// newer dialog can be told apart from it later.
		AlertDialog overlay = ShadowAlertDialog.getLatestAlertDialog();
		overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted, so the settings intent exists
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent grant = nextStarted(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		assertEquals("package:" + activity.getPackageName(), grant.getDataString());

		// Granting the permission and then pausing and resuming the activity is what makes the
		// ball window appear here; before that, window() would return null.
		ShadowSettings.setCanDrawOverlays(true);
		controller.pause().resume();
		window(R.id.gameboss_float_ball).performClick();
		// Close removes the menu window, so its close view can no longer be found.
		window(R.id.gameboss_float_close).performClick();
		assertNull(window(R.id.gameboss_float_close));
		window(R.id.gameboss_float_ball).performClick();
		window(R.id.gameboss_float_info).performClick();
		// getLatestAlertDialog keeps returning the overlay dialog until the info dialog exists, so
		// the test waits for a different one.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != overlay);
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(info, info.contains(account) && info.contains(GBHttpHelper.getInstance().userId));
		// Pausing the activity removes the ball window as well.
		controller.pause();
		assertNull(window(R.id.gameboss_float_ball));
	}

	@Test
	public void noticeShowsTheServerNews() throws Exception {
		initGame();
		// The news list is filled during init, so readNotice is only called once it holds at least
		// one item.
		await(() -> !GBHttpHelper.getInstance().news.isEmpty());
		GBSdkAPI.getInstance().readNotice();
		GamebossLoginActivity notice = open(GamebossLoginActivity.class, nextStarted(activity, GamebossLoginActivity.class));
		String text = ((TextView) notice.findViewById(R.id.gameboss_notice)).getText().toString();
		assertTrue(text, text.contains(GBHttpHelper.getInstance().news.get(0)));
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordAndTheNewOneLogsIn() throws Exception {
		String account = initAndLogin();
		GBSdkAPI.getInstance().updatePassword();
		GamebossLoginActivity screen = open(GamebossLoginActivity.class, nextStarted(activity, GamebossLoginActivity.class));
		((EditText) screen.findViewById(R.id.gameboss_password)).setText("bad");
		((EditText) screen.findViewById(R.id.gameboss_new_password)).setText("pass2");
		screen.findViewById(R.id.gameboss_submit).performClick();
		// A wrong old password must leave the screen open with the refusal toast, so the password
		// stays unchanged.
		await(() -> "舊密碼錯誤".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(screen.isFinishing());
		((EditText) screen.findViewById(R.id.gameboss_password)).setText("pass1");
		screen.findViewById(R.id.gameboss_submit).performClick();
		await(screen::isFinishing);
		login(account, "pass2");
		// After the change, logging in with pass2 reports resultCode 4, the code LoginLogoutTest
		// treats as a successful login.
		assertEquals(4, unityResult(3).getIntValue("resultCode"));
	}

	@Test
	public void verifyOrderRefusesAnOrderTheServerDoesNotHave() throws Exception {
		initAndLogin();
		// The cached order id was never issued for this user, so the verify call made with it and
		// the cached purchase must be refused.
		GBCacheMemory.getInstance(activity).setOrderId("GB-unknown");
		GBCacheMemory.getInstance(activity).setPurchase(new Purchase("GPA.1", "gem_6", "token-1"));
		// A one-element array lets the anonymous callback store its result, because captured
		// locals must be effectively final.
		final Result[] answer = new Result[1];
		GBSdkAPI.getInstance().verifyOrder(new IGBCallback() {
			@Override
			public void onResponse(Result result) {
				answer[0] = result;
			}

			@Override
			public void onError(Exception e) {
			}
		});
		await(() -> answer[0] != null);
		// Code 1 is a refusal, and the message carries the reason for it.
		assertEquals(1, answer[0].getCode());
		assertEquals("訂單不存在", answer[0].getMessage());
	}

	@Test
	public void inMobiStartsOnlyWithAnId() throws Exception {
		startGame();
		GBSdkAPI.getInstance().initWithInMobi(activity, "bif-client", "9f4c2e71d8a3b5", "bif", "");
		GBSdkAPI.getInstance().initWithInMobi(activity, "bif-client", "9f4c2e71d8a3b5", "bif", "inmobi-7");
		List<ShadowLog.LogItem> started = ShadowLog.getLogsForTag("InMobiSdk");
		assertEquals(1, started.size());
		assertEquals("InMobi started: inmobi-7", started.get(0).msg);
	}

	@Test
	public void permissionsAreAskedAndADeniedOneLeadsToSettings() {
		startGame();
		GBSdkAPI sdk = GBSdkAPI.getInstance();
		String[] phone = {Manifest.permission.READ_PHONE_STATE};
		// False means the permission is missing; the call also requests it with the caller's
		// request code 5.
		assertFalse(sdk.applySelfPermission(activity, phone, 5));
		assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertFalse(sdk.doSelfPermissionResult(activity, 5, phone, new int[] {PackageManager.PERMISSION_DENIED}));
		// The dialog text names the permission without its android.permission. prefix.
		assertEquals("READ_PHONE_STATE  被禁用，請手動授予", shadowOf(sdk.mPermissionDialog).getMessage().toString());
		sdk.mPermissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's positive button opens the app-details settings screen for this package.
		assertEquals("package:" + activity.getPackageName(),
				nextStarted(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getDataString());
		String[] camera = {Manifest.permission.CAMERA};
		// A second denial names its own permission, so the dialog text follows the latest result.
		assertFalse(sdk.doSelfPermissionResult(activity, 5, camera, new int[] {PackageManager.PERMISSION_DENIED}));
		assertEquals("CAMERA  被禁用，請手動授予", shadowOf(sdk.mPermissionDialog).getMessage().toString());
		// Once the permission is granted to the application, both the check and a granted result
		// return true.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phone);
		assertTrue(sdk.applySelfPermission(activity, phone, 5));
		assertTrue(sdk.doSelfPermissionResult(activity, 5, phone, new int[] {PackageManager.PERMISSION_GRANTED}));
	}

	@Test
	public void trackingSendsEachEventWithItsValuesThroughAppsFlyer() throws Exception {
		// With debug logging on, AppsFlyer writes each event's data to the log, and sent() only
		// searches that log.
		AppsFlyerLib.getInstance().setDebugLog(true);
		initAndLogin();
		GBAppsFlyer tracking = GBAppsFlyer.getInstance(activity);
		GBStatisticsParames role = new GBStatisticsParames();
		role.setRoleName("Knight");
		role.setRoleId("r1");
		role.setServerId("7");
		role.setRoleLevel("9");
		role.setPayOrderNumber("GB9");
		role.setPayAmount(6);
		tracking.doTjCreateRole(role);
		tracking.doEnterGame(role);
		tracking.doTjUpgrade(role);
		tracking.doTjPay(role);
		tracking.doTjExitGame();
		final String userId = GBHttpHelper.getInstance().userId;
		// Each event must appear with one value taken from role or the login. The values sit in a
		// JSON string nested inside the logged JSON, so their quotes show up escaped; for example,
		// serverId "7" is matched as af_content_id and payAmount 6 as af_revenue.
		await(() -> sent("af_login", "\\\"af_customer_user_id\\\":\\\"" + userId)
				&& sent("af_creat_role", "\\\"af_role_name\\\":\\\"Knight")
				&& sent("af_content_view", "\\\"af_level\\\":\\\"9")
				&& sent("af_update", "\\\"af_content_id\\\":\\\"7")
				&& sent("af_purchase", "\\\"af_revenue\\\":6")
				&& sent("af_exit_game", ""));
	}

	/** AppsFlyer's debug log shows the data of each event it sends. */
	private static boolean sent(String event, String value) {
		// Only log items under this exact tag are searched.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer_4.8.13")) {
			// Quoting the event name keeps one name from matching inside a longer one.
			if (item.msg.contains("\"eventName\":\"" + event + "\"") && item.msg.contains(value)) {
				return true;
			}
		}
		return false;
	}
}
