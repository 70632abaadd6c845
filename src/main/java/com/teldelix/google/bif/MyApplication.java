/*
 * Application subclass that extends HEIMAApplication and also calls the matching
 * BelrevexApplication hook in each override, keeping the channel SDK in step with the process
 * lifecycle.
 */
package com.teldelix.google.bif;

import android.content.Context;
import android.content.res.Configuration;

import com.belrevex.open.fastaccess.channel.BelrevexApplication;
import com.belrevex.open.fastaccess.channel.impl.heima.HEIMAApplication;

/**
 * Forwards each Application hook to BelrevexApplication after super, so the SDK sees the same
 * lifecycle as the app.
 */
public class MyApplication extends HEIMAApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        BelrevexApplication.onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        BelrevexApplication.onApplicationTerminate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The base context is passed alongside the application because this hook runs before
        // onCreate, when the application's own context has only just been attached.
        BelrevexApplication.attachBaseContext(this,base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BelrevexApplication.onConfigurationChanged(this,newConfig);
    }
}
