// Stand-in for Google Play services' GooglePlayServicesUtil: answers from whether the device has the
// Play services package installed, and builds the "missing" dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
	private static final String PACKAGE = "com.google.android.gms";

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	/** Missing services can be fixed by the user (installing them). */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	/** Cancelable dialog; its button cancels it, so the caller's cancel listener runs either way. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setTitle("無法付款")
				.setMessage("此裝置未安裝 Google Play 服務，請先安裝後再試。(錯誤碼 " + errorCode + ")")
				.setCancelable(true)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create();
	}
}
