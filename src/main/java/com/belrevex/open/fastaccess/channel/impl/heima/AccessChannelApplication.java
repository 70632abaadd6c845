/*
 * Hooks channel setup into the host application's lifecycle through an abstract base class. It
 * recognises hosts that extend HEIMAApplication, and installs MultiDex once the base context is
 * attached. It then registers three runtime permissions with their display texts in FastSdk.
 */
package com.belrevex.open.fastaccess.channel.impl.heima;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.application.AbstractApplicationImpl;

public class AccessChannelApplication extends AbstractApplicationImpl {

	//是否继承于ChannelApplication中的申明
	@Override
	public boolean isInheritedChannelApplication(Application owner) {
		// Only hosts that extend HEIMAApplication count as inheriting; that class does the same
		// MultiDex and permission setup on its own.
		return owner instanceof HEIMAApplication;
	}

	@Override
	public void attachBaseContext(Application application, Context base) {
		super.attachBaseContext(application,base);
		// Runs after the base class has attached the context, since MultiDex needs an attached
		// context to load the secondary dex files.
		MultiDex.install(application);

		FastSdk.setPermissions("android.permission.READ_PHONE_STATE", "訪問電話狀態");
		FastSdk.setPermissions("android.permission.READ_EXTERNAL_STORAGE", "允許程序讀取外部存儲,如SD卡上讀文件");
		FastSdk.setPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "允許程序寫入外部存儲,如SD卡上寫文件");
	}

	@Override
	public void onApplicationCreate(Application owner) {
		super.onApplicationCreate(owner);
	}
}
