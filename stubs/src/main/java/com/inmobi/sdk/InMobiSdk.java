// Stand-in for the InMobi ad SDK: init logs the account id it was started with (tag "InMobiSdk").
package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

public class InMobiSdk {
	public static void init(Context context, String accountId) {
		Log.i("InMobiSdk", "InMobi started: " + accountId);
	}
}
