package com.lorravo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Overlay ("draw over other apps") permission of the float window.
 */
public class PermissionFloatWindowUtils {

    private static PermissionFloatWindowUtils instance;

    public static synchronized PermissionFloatWindowUtils getInstance() {
        if (instance == null) {
            instance = new PermissionFloatWindowUtils();
        }
        return instance;
    }

    public boolean checkCanShowFloatWindow(Context context) {
        // Before Android 6 the manifest permission is enough.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system overlay setting of this app.
     */
    public void grantShowFloatWindowPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
