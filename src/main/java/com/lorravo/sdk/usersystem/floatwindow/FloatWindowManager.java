/*
 * Manages two overlay windows through static state that every caller shares. The small ball sits
 * at the top start edge, a third of the display height down. Tapping it toggles the menu window.
 * Each window's View and WindowManager are kept together and cleared on removal, so creating again
 * after a removal adds a fresh view. A menu button first removes the menu, then shows personal
 * info, shows the notice, changes the password through GBSdkAPI or opens the fans URL. The close
 * button only removes the menu.
 */
package com.lorravo.sdk.usersystem.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lorravo.R;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.UIUtil;

/**
 * The float ball (small window) over the game and the menu it opens (big window). At most one
 * of each is shown; each is removed through the WindowManager that added it.
 */
public class FloatWindowManager {

    private static View smallWindow, bigWindow;
    private static WindowManager smallWindowManager, bigWindowManager;

    public static void createSmallWindow(final Activity activity) {
        // A second call while the ball is shown does nothing, so two balls can't stack.
        if (smallWindow != null) {
            return;
        }
        View ball = LayoutInflater.from(activity).inflate(R.layout.gameboss_float_small, null);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bigWindow == null) {
                    createBigWindow(activity);
                } else {
                    removeBigWindow(activity);
                }
            }
        });
        WindowManager.LayoutParams lp = layoutParams(Gravity.START | Gravity.TOP);
        // Offset from the top: on a 1920-pixel-tall display the ball sits 640 pixels down.
        lp.y = UIUtil.getXY(activity)[1] / 3;
        // Kept so that removal uses the same manager that added the view; removeSmallWindow
        // ignores its activity argument.
        smallWindowManager = activity.getWindowManager();
        smallWindowManager.addView(ball, lp);
        smallWindow = ball;
    }

    public static void removeSmallWindow(Activity activity) {
        if (smallWindow != null) {
            smallWindowManager.removeView(smallWindow);
            smallWindow = null;
            smallWindowManager = null;
        }
    }

    public static void removeBigWindow(Activity activity) {
        if (bigWindow != null) {
            bigWindowManager.removeView(bigWindow);
            bigWindow = null;
            bigWindowManager = null;
        }
    }

    private static void createBigWindow(final Activity activity) {
        View menu = LayoutInflater.from(activity).inflate(R.layout.gameboss_float_big, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Removed before acting, so the menu is gone whether the action opens a screen or,
                // for close, does nothing more.
                removeBigWindow(activity);
                if (id == R.id.gameboss_float_info) {
                    GBSdkAPI.getInstance().getPersonalInfo();
                } else if (id == R.id.gameboss_float_notice) {
                    GBSdkAPI.getInstance().readNotice();
                } else if (id == R.id.gameboss_float_password) {
                    GBSdkAPI.getInstance().updatePassword();
                } else if (id == R.id.gameboss_float_fans) {
                    openFansPage(activity);
                }
            }
        };
        // Every listed id must exist in the menu layout, because the listener is set on
        // findViewById's result.
        for (int id : new int[]{R.id.gameboss_float_info, R.id.gameboss_float_notice, R.id.gameboss_float_password,
                R.id.gameboss_float_fans, R.id.gameboss_float_close}) {
            menu.findViewById(id).setOnClickListener(listener);
        }
        bigWindowManager = activity.getWindowManager();
        bigWindowManager.addView(menu, layoutParams(Gravity.CENTER));
        bigWindow = menu;
    }

    private static void openFansPage(Activity activity) {
        String url = GBHttpHelper.getInstance().fansUrl;
        // When the helper holds no fans URL, the connection error toast shows instead of an empty
        // link being opened.
        if (TextUtils.isEmpty(url)) {
            CustomerToast.showToast(activity, R.string.gameboss_http_connect_error);
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @SuppressWarnings("deprecation")
    private static WindowManager.LayoutParams layoutParams(int gravity) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = gravity;
        return lp;
    }
}
