/*
 * Application subclass that installs MultiDex while its base context is attached and logs that
 * step. It then registers the phone-state and external-storage read and write permissions, with
 * their display texts, in FastSdk.
 */
package com.belrevex.open.fastaccess.channel.impl.heima;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.belrevex.open.fastaccess.channel.FastSdk;

public class HEIMAApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must follow super.attachBaseContext, because MultiDex needs the attached base context.
		MultiDex.install(this);
		Log.i("HEIMAApplication", "MultiDex.install");

		FastSdk.setPermissions("android.permission.READ_PHONE_STATE", "訪問電話狀態");
		FastSdk.setPermissions("android.permission.READ_EXTERNAL_STORAGE", "允許程序讀取外部存儲,如SD卡上讀文件");
		FastSdk.setPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "允許程序寫入外部存儲,如SD卡上寫文件");
	}
}
