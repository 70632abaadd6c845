package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teldelix.google.bif.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * Stand-in for the Unity host: with the stand-in back ends running, Robolectric creates
 * MyApplication and MainActivity from the manifest, and this calls doInit as the game's script
 * does, then prints every UnitySendMessage. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		BackEndServer.start(18613, new File("stubs/backend.properties"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.doInit("SDKListening", "OnInit", "OnLogin", "OnPay", "");
		for (int i = 0; i < 300 && ShadowLog.getLogsForTag("UnitySendMessage").isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
			System.out.println("UnitySendMessage " + item.msg);
		}
	}
}
