package com.teldelix.google.bif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.lorravo.R;
import com.lorravo.sdk.payment.GamebossPayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** doPay through the channel's amount rule, the platform order, the GB order and Google Pay. */
public class PayTest extends AppTestBase {

	/** doPay 6 TWD, waits for the pay screen and opens it. */
	private GamebossPayActivity payScreen() throws InterruptedException {
		// 600 is in the platform unit: the fsorder record keeps 600, while the GB order below
		// records 6.
		activity.doPay(600, "gem_6", "6 鑽石", "TWD", "extra-1", "", "");
		final Intent[] started = new Intent[1];
		// The intent is stored in an array from inside the lambda, so that await can retry until
		// the pay screen has started.
		await(() -> (started[0] = nextStarted(activity, GamebossPayActivity.class)) != null);
		return open(GamebossPayActivity.class, started[0]);
	}

	private void payWithGooglePlay(GamebossPayActivity screen) {
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(services);
		screen.findViewById(R.id.gameboss_google_pay).performClick();
		screen.findViewById(R.id.gameboss_pay).performClick();
	}

	@Test
	public void paidPurchaseIsRecordedVerifiedAndReportedAsSuccess() throws Exception {
		initAndLogin();
		// The flag is static and shared by every BillingClient, so the finally block resets it and
		// later tests get the default unpaid answer.
		BillingClient.setTestPurchasePaid(true);
		try {
			GamebossPayActivity screen = payScreen();
			JSONObject platformOrder = last(server.records("fsorder"));
			assertEquals(600, platformOrder.getIntValue("amount"));
			assertEquals("extra-1", platformOrder.getString("callbackInfo"));
			assertEquals("TWD", platformOrder.getJSONObject("extend").getString("currency"));
			payWithGooglePlay(screen);
			await(() -> "pay success".equals(ShadowToast.getTextOfLatestToast()));
			JSONObject order = last(server.records("order"));
			assertTrue(order.getBooleanValue("paid"));
			assertEquals(6, order.getIntValue("amount"));
			assertEquals("gem_6", order.getString("sku"));
			// The GB order number equals the platform order's cpOrderId, which ties the two
			// records together.
			assertEquals(platformOrder.getString("cpOrderId"), order.getString("orderNumber"));
			assertTrue(screen.isFinishing());
		} finally {
			BillingClient.setTestPurchasePaid(false);
		}
	}

	@Test
	public void amountsThatAreNotWholeUnitsOfAtLeastOneAreRefused() throws Exception {
		initAndLogin();
		int orders = server.records("fsorder").size();
		// Neither amount passes the check: 250/100 is 2.5, not a whole unit, and 50/100 is 0.5,
		// below 1.
		for (float amount : new float[] {250, 50}) {
			activity.doPay(amount, "gem", "gem", "TWD", "", "", "");
			assertEquals("支付金额最少1元，并且必须是整数元", ShadowToast.getTextOfLatestToast());
		}
		// A refused amount must create no platform order, so the test sleeps briefly and then
		// checks that the count is unchanged.
		Thread.sleep(100);
		assertEquals(orders, server.records("fsorder").size());
	}

	@Test
	public void payBeforeLoginAsksForLogin() throws Exception {
		initGame();
		activity.doPay(600, "gem_6", "6 鑽石", "TWD", "", "", "");
		await(() -> activity.getString(R.string.gameboss_login_first).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void closingThePayScreenCancels() throws Exception {
		initAndLogin();
		GamebossPayActivity screen = payScreen();
		screen.findViewById(R.id.gameboss_pay).performClick();
		assertEquals(activity.getString(R.string.gameboss_select_payway), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.gameboss_google_pay).performClick();
		screen.findViewById(R.id.gameboss_pay).performClick();
		// Play services are not installed in this test, so choosing Google Pay shows a dialog and
		// the screen stays open.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.gameboss_close).performClick();
		assertEquals("pay Fail msg=recharge cancel", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unpaidBillingAnswerFails() throws Exception {
		initAndLogin();
		GamebossPayActivity screen = payScreen();
		payWithGooglePlay(screen);
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("pay Fail"));
		assertFalse(last(server.records("order")).getBooleanValue("paid"));
	}

	private static JSONObject last(java.util.List<JSONObject> records) {
		return records.get(records.size() - 1);
	}
}
