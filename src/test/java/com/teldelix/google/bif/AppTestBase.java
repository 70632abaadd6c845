package com.teldelix.google.bif;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorravo.R;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.data.GBAppsFlyer;
import com.lorravo.sdk.data.GBCacheMemory;
import com.lorravo.sdk.payment.GooglePay;
import com.lorravo.sdk.usersystem.GamebossLoginActivity;
import com.lorravo.sdk.usersystem.floatwindow.FloatWindowManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackEndServer;

/**
 * Runs the app as Android and Unity do: the stand-in back ends on 127.0.0.1, MyApplication from
 * the manifest, MainActivity driven through the methods the game's scripts call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackEndServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@BeforeClass
	public static void startServer() {
		server = BackEndServer.start(18613, new File("stubs/backend.properties"));
	}

	/** The SDK keeps process-wide singletons; each test is a fresh process. */
	@Before
	public void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] {GBSdkAPI.class, GBHttpHelper.class, GBAppsFlyer.class, PayResult.class,
				GBCacheMemory.class, GooglePay.class, FloatWindowManager.class}) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					if (f.get(null) instanceof Collection) {
						((Collection<?>) f.get(null)).clear();
					} else {
						f.set(null, null);
					}
				}
			}
		}
	}

	/** Polls the main looper until done, as the app's worker threads post back to it. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1000);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** What reached the game through UnitySendMessage, oldest first: "object.method json". */
	protected static List<String> unity() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The JSON of the last message sent to Unity, once there are count of them. */
	protected static JSONObject unityResult(final int count) throws InterruptedException {
		await(() -> unity().size() >= count);
		String last = unity().get(count - 1);
		return JSON.parseObject(last.substring(last.indexOf(' ') + 1));
	}

	protected void startGame() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Starts the game and inits the SDK as the game's script does; Unity gets resultCode 2. */
	protected void initGame() throws InterruptedException {
		startGame();
		activity.doInit("SDKListening", "OnInit", "OnLogin", "OnPay", "");
		assertTrue(unityResult(1).getIntValue("resultCode") == 2);
	}

	/** The next activity that the given one started, of the given class; earlier ones are skipped. */
	protected static Intent nextStarted(Activity from, Class<?> type) {
		return nextStarted(from, type.getName());
	}

	/** The next intent that the given activity started for this class name or action. */
	protected static Intent nextStarted(Activity from, String name) {
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedActivity();
		} while (intent != null && !name.equals(intent.getAction())
				&& (intent.getComponent() == null || !name.equals(intent.getComponent().getClassName())));
		return intent;
	}

	/** Opens the login screen through doLogin and logs in as a user types and taps. */
	protected GamebossLoginActivity login(String account, String password) {
		activity.doLogin("SDKListening");
		GamebossLoginActivity screen = open(GamebossLoginActivity.class, nextStarted(activity, GamebossLoginActivity.class));
		((EditText) screen.findViewById(R.id.gameboss_account)).setText(account);
		((EditText) screen.findViewById(R.id.gameboss_password)).setText(password);
		screen.findViewById(R.id.gameboss_submit).performClick();
		return screen;
	}

	/** Inits and logs in a new account; Unity has got resultCode 2 and 4. */
	protected String initAndLogin() throws InterruptedException {
		initGame();
		String account = "player" + System.nanoTime();
		login(account, "pass1");
		assertTrue(unityResult(2).getIntValue("resultCode") == 4);
		return account;
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
