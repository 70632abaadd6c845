// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage logs each message (tag "UnitySendMessage")
// so a run or a test can read what reached the game.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnitySendMessage", gameObject + "." + method + " " + message);
	}
}
