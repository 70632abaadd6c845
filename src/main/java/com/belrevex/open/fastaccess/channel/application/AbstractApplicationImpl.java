package com.belrevex.open.fastaccess.channel.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * A channel's Application hooks, called by BelrevexApplication.
 */
public abstract class AbstractApplicationImpl {

	/**
	 * True when the app's Application already extends the channel's own Application class, so
	 * attachBaseContext here would repeat its work.
	 */
	public abstract boolean isInheritedChannelApplication(Application owner);

	public void attachBaseContext(Application application, Context base) {
	}

	public void onApplicationCreate(Application owner) {
	}

	public void onApplicationTerminate(Application owner) {
	}

	public void onConfigurationChanged(Application owner, Configuration newConfig) {
	}
}
