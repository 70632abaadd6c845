package com.lorravo.sdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Reads the default display's metrics through the activity's WindowManager. FloatWindowManager
 * uses element 1, the height, to place its ball.
 */
public class UIUtil {

    /**
     * {width, height} of the display in pixels.
     */
    public static int[] getXY(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
