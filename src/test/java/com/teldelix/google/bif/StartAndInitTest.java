/*
 * Robolectric tests for start-up: the channel built from the packaged config, doInit both accepted
 * and refused, and the consent screen shown after init. Init is followed through the Unity
 * messages, the permission request, the init flags of the channel and GBSdkAPI, and the started
 * consent activity.
 */
package com.teldelix.google.bif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.impl.heima.HEIMAChannelInfo;
import com.belrevex.open.fastaccess.channel.impl.heima.HEIMAChannelInterfaceImpl;
import com.lorravo.R;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.other.GamebossStartGameTip;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The start, doInit (accepted and refused) and the consent screen. */
public class StartAndInitTest extends AppTestBase {

	@Test
	public void startCreatesTheChannelFromThePackagedConfigAndForwardsLifecycle() {
		// The channel already exists before any activity starts, so MyApplication must be what
		// created it.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertTrue(FastSdk.getChannelInterface() instanceof HEIMAChannelInterfaceImpl);
		assertEquals("heima", FastSdk.getChannelInfo().getChannel());
		assertEquals(Integer.valueOf(1001), FastSdk.getChannelInterface().getChannelInfo().getProductId());
		startGame();
		// Starting the game registers the activity as the channel's current context, where later
		// calls are forwarded.
		assertSame(activity, ((AbstractChannelInterfaceImpl) FastSdk.getChannelInterface()).getCurrentContext());
	}

	@Test
	public void initAsksForPermissionsInitsTheSdkAndShowsConsent() throws Exception {
		initGame();
		assertEquals("SDKListening.OnInit {\"resultCode\":2}", unity().get(0));
		// Init requests these three permissions in this order.
		assertArrayEquals(new String[] {"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE"}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertTrue(((AbstractChannelInterfaceImpl) FastSdk.getChannelInterface()).isInit());
		assertTrue(GBSdkAPI.getInstance().isInit());
		assertTrue(nextStarted(activity, GamebossStartGameTip.class) != null);
	}

	@Test
	public void refusedInitReportsFailAndLoginOnlyToasts() throws Exception {
		// get(null) works because channelInfo is a static field; changing its secret makes the
		// server refuse init.
		Field field = HEIMAChannelInterfaceImpl.class.getDeclaredField("channelInfo");
		field.setAccessible(true);
		((HEIMAChannelInfo) field.get(null)).setClientSecret("wrong");
		startGame();
		activity.doInit("SDKListening", "OnInit", "OnLogin", "OnPay", "");
		assertEquals(1, unityResult(1).getIntValue("resultCode"));
		assertFalse(GBSdkAPI.getInstance().isInit());
		activity.doLogin("SDKListening");
		// After a refused init, login only shows a connection-error toast and opens no login
		// screen.
		assertEquals(activity.getString(R.string.gameboss_http_connect_error), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(activity, com.lorravo.sdk.usersystem.GamebossLoginActivity.class));
	}

	@Test
	public void consentScreenNeedsAgreementAndIsNotShownAgain() throws Exception {
		initGame();
		Intent intent = nextStarted(activity, GamebossStartGameTip.class);
		GamebossStartGameTip tip = open(GamebossStartGameTip.class, intent);
		// The disagree button only toasts, and back press is ignored, so there is no way past the
		// screen without agreeing.
		tip.findViewById(R.id.in_agree_btn).performClick();
		assertEquals("不同意授權無法遊戲", ShadowToast.getTextOfLatestToast());
		tip.onBackPressed();
		assertFalse(tip.isFinishing());
		tip.findViewById(R.id.agree_btn).performClick();
		assertTrue(tip.isFinishing());
		// Agreeing stores "yes" under auth_result, and authorize checks that value so the screen
		// is not shown again.
		assertEquals("yes", GBSdkAPI.getInstance().getData(activity, "auth_result"));
		GBSdkAPI.getInstance().authorize(activity);
		assertNull(nextStarted(activity, GamebossStartGameTip.class));
	}
}
