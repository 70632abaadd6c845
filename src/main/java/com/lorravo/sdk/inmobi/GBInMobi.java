/*
 * Logs the given account id, then passes it with the activity to InMobiSdk.init. The single lazily
 * created instance keeps no other state.
 */
package com.lorravo.sdk.inmobi;

import android.app.Activity;

import com.inmobi.sdk.InMobiSdk;
import com.lorravo.sdk.log.GBLog;

/**
 * Starts the InMobi ads SDK with the game's account id.
 */
public class GBInMobi {

    private static GBInMobi instance;

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized GBInMobi getInstance() {
        if (instance == null) {
            instance = new GBInMobi();
        }
        return instance;
    }

    public void init(Activity activity, String inMobiId) {
        GBLog.i("InMobi init " + inMobiId);
        InMobiSdk.init(activity, inMobiId);
    }
}
