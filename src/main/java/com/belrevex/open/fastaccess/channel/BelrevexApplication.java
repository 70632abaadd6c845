/*
 * Sets up the framework from the host Application. attachBaseContext must run before the three
 * forwarders, because they use the static applicationImpl it assigns. It also publishes the parsed
 * config and channel into FastSdk's static fields, which every FastSdk call reads.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.belrevex.open.fastaccess.channel.application.AbstractApplicationImpl;

/**
 * Application hooks of the framework. attachBaseContext reads the packaged channel config and
 * creates the channel's ChannelInterface and Application hooks.
 */
public class BelrevexApplication {
	public static final String CONFIG_ASSET = "fastsdk_config.json";

	private static AbstractApplicationImpl applicationImpl;

	public static void attachBaseContext(Application application, Context base) {
		try {
			// Feature.SupportNonPublicField lets fastjson fill BuildPackageInfo's private fields,
			// which have no setters.
			BuildPackageInfo info = JSON.parseObject(base.getAssets().open(CONFIG_ASSET), BuildPackageInfo.class,
					Feature.SupportNonPublicField);
			FastSdk.buildPackageInfo = info;
			// The channel class needs a public constructor taking BuildPackageInfo, and the
			// application class needs a public no-argument one.
			FastSdk.channelInterface = (ChannelInterface) Class.forName(info.getChannelInterface())
					.getConstructor(BuildPackageInfo.class).newInstance(info);
			applicationImpl = (AbstractApplicationImpl) Class.forName(info.getApplicationImpl()).newInstance();
		} catch (Exception e) {
			// A missing asset, bad JSON, an unknown class or a wrong constructor all stop app
			// start, with the asset name in the message.
			throw new IllegalStateException("channel config " + CONFIG_ASSET, e);
		}
		if (!applicationImpl.isInheritedChannelApplication(application)) {
			applicationImpl.attachBaseContext(application, base);
		}
	}

	/**
	 * Throws NullPointerException if attachBaseContext has not run.
	 */
	public static void onApplicationCreate(Application application) {
		applicationImpl.onApplicationCreate(application);
	}

	public static void onApplicationTerminate(Application application) {
		applicationImpl.onApplicationTerminate(application);
	}

	public static void onConfigurationChanged(Application application, Configuration newConfig) {
		applicationImpl.onConfigurationChanged(application, newConfig);
	}
}
