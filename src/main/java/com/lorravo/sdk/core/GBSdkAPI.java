/*
 * Singleton facade that a game calls for SDK setup, login, payment, Facebook sharing, runtime
 * permissions, tracking and the floating window. Network work goes to the GBHttpHelper singleton
 * and tracking goes to GBAppsFlyer. init must run first: it stores the activity and creates
 * httpHelper, gbAppsFlyer and checkResult, which login, pay, onResume, doSubmitPayInfo and the
 * float-window methods later read. Results reach the game through a static listener list, which
 * notifyChanged and notifyChangeError walk for logout, pay failures and share outcomes. onPause
 * and onResume replace the stored activity and hide or show the floating window according to the
 * latest permission check.
 */
package com.lorravo.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.GBConstants;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.callback.ShareResult;
import com.lorravo.sdk.data.GBAppsFlyer;
import com.lorravo.sdk.data.GBStatisticsParames;
import com.lorravo.sdk.inmobi.GBInMobi;
import com.lorravo.sdk.log.GBLog;
import com.lorravo.sdk.other.GamebossStartGameTip;
import com.lorravo.sdk.payment.GamebossPayActivity;
import com.lorravo.sdk.share.ShareContent;
import com.lorravo.sdk.usersystem.GamebossLoginActivity;
import com.lorravo.sdk.usersystem.floatwindow.FloatWindowManager;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.PermissionFloatWindowUtils;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.ShareFileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Client提供的api
 */
public class GBSdkAPI implements IGBSdkAPICore {

    /**
     * Shared network helper set in init; its isInit and isLogin flags gate login, pay and the
     * isInit/isLogin queries, and most request methods here assume it already exists.
     */
    private GBHttpHelper httpHelper;

    /**
     * Static so notifyChanged can be called without an instance; listeners are notified in
     * registration order, and a callback registered twice is notified twice.
     */
    private static ArrayList<IGBCallback> mListeners = new ArrayList<IGBCallback>();
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static GBSdkAPI instance;

    /**
     * Current activity, set by init, onPause and onResume and used to launch the SDK screens, show
     * toasts and build the share dialog.
     */
    public Activity mActivity;
    private GBAppsFlyer gbAppsFlyer;

    //分享
    private ShareDialog mShareDialog;
    /**
     * Created together with mShareDialog on the first share; onActivityResult forwards results to
     * it so the Facebook callback can fire.
     */
    private CallbackManager mCallBackManager;

    /**
     * Whether the float window may be shown, from the last check in init or onResume;
     * showFloatView and hideFloatView do nothing while it is false.
     */
    private boolean checkResult;

    /**
     * Role name and server id from the last doEnterGame call, stored even when either is empty.
     */
    public String roleName, serverId;

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private GBSdkAPI() {

    }


    /**
     * Synchronized so two first calls on different threads still create a single instance.
     */
    public static synchronized GBSdkAPI getInstance() {
        if (instance == null) {
            instance = new GBSdkAPI();
        }
        Log.d("CH_log", "4.7_获得GBSdkAPI");
        return instance;
    }

    @Override
    public void registeredCallback(IGBCallback callback) {
        Log.d("CH_log", "4.7_GBSdkAPI_registeredCallback");
        // Not checked for duplicates: adding the same callback twice makes it receive each result
        // twice, and unregisteredCallback removes one entry per call.
        mListeners.add(callback);
    }

    @Override
    public void unregisteredCallback(IGBCallback callback) {
        // Matches by identity and stops at the first hit, so a callback registered twice needs two
        // calls to be removed fully.
        synchronized (mListeners) {
            for (Iterator<IGBCallback> iterator = mListeners.iterator(); iterator.hasNext(); ) {
                IGBCallback temp = iterator.next();
                if (temp == callback) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    @Override
    public boolean isInit() {
        // False before init, while httpHelper is still null.
        return httpHelper != null ? httpHelper.isInit : false;
    }

    @Override
    public void authorize(Activity activity) {
        // getData gives an empty string for a missing key, so the tip screen keeps appearing until
        // "yes" is stored under auth_result through saveData.
        if (!"yes".equals(getData(activity, "auth_result"))) {
            activity.startActivity(new Intent(activity, GamebossStartGameTip.class));
        }
    }

    @Override
    public void init(Activity activity, String clientId, String clientSecret, String gameCode) {
        GBLog.i("invoke:init");
        Log.d("CH_log", "4.7_GBSdkAPI_init");
        // Stored before the null check, so passing null clears the previous activity and leaves
        // the SDK uninitialised.
        this.mActivity = activity;
        if (mActivity != null) {
            httpHelper = GBHttpHelper.getInstance();
            // Runs before the other helper requests because it hands the helper the client
            // credentials and game code.
            httpHelper.initRequest(mActivity, clientId, clientSecret, gameCode);//初始化网络请求
            //获取粉丝页面的url地址
            httpHelper.getFansUrl();
            httpHelper.checkNewsRequest();//获取新信息提示
            //初始化tracking
            gbAppsFlyer = GBAppsFlyer.getInstance(mActivity);
            gbAppsFlyer.init();
            //检查浮标的权限，未授权时提示用户授权
            checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(mActivity);
            if (checkResult) {
                Log.d("CH_log", "4.7_浮标已授权，无需提示授权");
            }
            if (!checkResult) {
                // Neither back nor an outside touch closes it, so the user must pick a button; the
                // positive one starts the grant flow, the negative one only logs.
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                        .setMessage(ResourceUtil.getStrByRes(mActivity, "gameboss_dialog_alert_window_please_open"))
                        .setPositiveButton(ResourceUtil.getStrByRes(mActivity, "gameboss_dialog_alert_window_to_grant"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        Log.d("CH_log", "4.7_GBSdkAPI_立即授权");
                                        PermissionFloatWindowUtils.getInstance().grantShowFloatWindowPermission(mActivity);
                                    }
                                })
                        .setNegativeButton(ResourceUtil.getStrByRes(mActivity, "gameboss_dialog_alert_window_do_self"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        Log.d("CH_log", "4.7_GBSdkAPI_自行授权");
                                    }
                                })
                        .setCancelable(false).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }

        }
    }

    /**
     * Runs the normal init, then starts InMobi only when an id is given; a null or empty id skips
     * it.
     */
    public void initWithInMobi(Activity activity, String clientId, String clientSecret, String gameCode, String inMobiId) {
        init(activity, clientId, clientSecret, gameCode);
        if (inMobiId != null && inMobiId.length() > 0) {
            GBInMobi.getInstance().init(activity, inMobiId);
        }
    }

    @Override
    public void login() {
        GBLog.i("invoke:login");
        Log.d("CH_log", "4.7_GBSdkAPI_login");
        if (mActivity != null) {
            // isInit reports whether the app-information request succeeded; until then a
            // connection-error toast is shown instead of the login screen.
            if (!httpHelper.isInit) {//这里如果返回true，说明已经网络请求应用信息
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_http_connect_error"));
            } else {
                Intent intent = new Intent();
                intent.setClass(mActivity, GamebossLoginActivity.class);
                // GamebossLoginActivity chooses its page from login_key; readNotice and
                // updatePassword reuse the same activity with other keys.
                intent.putExtra("login_key", "login");
                mActivity.startActivity(intent);

            }
        }
    }

    /**
     * android6.0手动添加权限
     */
    private List<String> mPermissionList = new ArrayList<>();
    /**
     * Replaced on each showPermissionDialog call; the button handlers dismiss whatever dialog it
     * holds then.
     */
    public AlertDialog mPermissionDialog;
    /**
     * Permission named in the manual-grant dialog; set by doSelfPermissionResult just before
     * showPermissionDialog reads it.
     */
    private String myPermission;
    public static final int REQUEST_PERMISSION_STATE = 1;

    /**
     * Returns true only if every permission is already granted; otherwise requests just the
     * missing ones and returns false, leaving the outcome to doSelfPermissionResult. Example: with
     * camera granted and storage not, only storage is requested and false is returned. An empty
     * array returns true without any request.
     */
    @Override
    public boolean applySelfPermission(Activity activity, String[] permissions, int requestCode) {
        boolean isGranted = true;
        // The list is a field reused across calls, so it is cleared to hold only this call's
        // missing permissions.
        mPermissionList.clear();
        //1.筛选出未授予的权限，并放入一个集合中
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            } else {
                Log.d("CH_log", permissions[i] + " 权限已被授予");
            }
        }
        //2.判断是否全部授权
        if (mPermissionList.isEmpty()) {
            Log.d("CH_log", "权限全部授予");
        } else {
            //去请求权限
            String[] perArray = mPermissionList.toArray(new String[mPermissionList.size()]);//将list转为数组
            // Sent with the caller's requestCode, so its result handler can match it.
            ActivityCompat.requestPermissions(activity, perArray, requestCode);
            isGranted = false;
        }
        return isGranted;
    }

    /**
     * Stops at the first permission that was not granted: if the system reports no rationale
     * should be shown for it, the manual-settings dialog is opened; either way false is returned.
     * True means every result was granted, which also holds for an empty result array.
     */
    @Override
    public boolean doSelfPermissionResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                //如果权限被拒绝，就需要判断是否有了不再提示的选项，如果有就跳到权限设置页面进行设置
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                //当不在提示的复选框没有勾选是true,勾选了是false
                if (!shouldShowRequestPermissionRationale) {
                    //false,弹出手动授权的框
                    myPermission = permissions[i];
                    showPermissionDialog(activity);
                }
                //当前授权是失败的
                return false;
            }
        }
        return true;
    }

    private void showPermissionDialog(final Activity activity) {
        // Built for each call, so its message names this permission and its buttons use this
        // activity.
        mPermissionDialog = new AlertDialog.Builder(activity)
                .setMessage(myPermission.substring(19) + "  被禁用，請手動授予")
                .setPositiveButton("設置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses through the field, which at this point refers to the dialog
                        // this call just showed.
                        mPermissionDialog.dismiss();
                        // Opens this app's system details page, where the user can grant the
                        // permission by hand; the toast asks for a game restart afterwards.
                        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        activity.startActivity(intent);
                        Toast.makeText(activity, "設置成功後，請重啟遊戲", Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPermissionDialog.dismiss();
                    }
                }).create();//创建对话框
        mPermissionDialog.show();//显示对话框
    }

    /**
     * Acts only when an activity is stored: clears the login flag and locally saved data, then
     * reports a LOGOUT result with code 0 to every listener.
     */
    public void logout() {
        GBLog.i("invoke:logout");
        Log.d("CH_log", "4.7_GBSdkAPI_logout");
        if (mActivity != null) {
            // 修改登录状态
            if (httpHelper != null) {
                httpHelper.isLogin = false;
            }
            //清除本地保存的数据
            ShareFileUtil.cleanValue(mActivity);
            Result result = new Result();
            result.setMessage("logout success");
            result.setStatus("success");
            result.setType(GBConstants.GBCallbackType.LOGOUT);//状态为logout
            result.setCode(0);
            notifyChanged(result);
        }
    }

    //通知回调，登出登入都会调用这个
    public static void notifyChanged(Result result) {
        // Iterates over a copy of the list, so a listener may register or unregister from inside
        // its callback without breaking the loop; the lock keeps other threads from changing the
        // list meanwhile.
        synchronized (mListeners) {
            for (Iterator<IGBCallback> iterator = new ArrayList<IGBCallback>(mListeners).iterator(); iterator.hasNext(); ) {
                IGBCallback l = iterator.next();
                l.onResponse(result);
                Log.d("CH_log", "4.7_GBSdkAPI" + "_" + "result:" + result);
            }
        }
    }

    /**
     * Same delivery as notifyChanged but through onError; here it carries Facebook share errors.
     */
    public static void notifyChangeError(Exception e) {
        synchronized (mListeners) {
            for (Iterator<IGBCallback> iterator = new ArrayList<IGBCallback>(mListeners).iterator(); iterator.hasNext(); ) {
                IGBCallback l = iterator.next();
                l.onError(e);
                Log.d("CH_log", "4.7_GBSdkAPI" + "_" + "error:" + e);

            }
        }
    }

    /**
     * Requires login; otherwise shows a toast and returns without notifying listeners. When logged
     * in it first asks the server for an order id, then on success adds it to the caller's bundle
     * as gameboss_orderId and opens GamebossPayActivity with that bundle.
     */
    @Override
    public void pay(final Bundle bundle) {
        Log.d("CH_log", "4.7_GBSdkAPI_pay");
        if (mActivity != null) {
            if (!httpHelper.isLogin) {
                Log.d("CH_log", "4.7_httpHelper is not login");
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_login_first"));
            } else {
                IGBCallback callback = new IGBCallback() {

                    @Override
                    public void onResponse(Result result) {
                        // Reads the order outcome from the PayResult singleton rather than from
                        // the result argument; code 0 means an order id was issued.
                        PayResult payResult = PayResult.getInstance();
                        if (payResult.getCode() == 0) {
                            Intent intent = new Intent();
                            bundle.putString("gameboss_orderId", payResult.getGamebossOrderId());
                            intent.putExtras(bundle);
                            intent.setClass(mActivity, GamebossPayActivity.class);
                            mActivity.startActivity(intent);
                        } else {
                            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_get_heima_oriderid_fail"));
                            // Tagged PAY so listeners can tell this failure apart from login or
                            // share results.
                            payResult.setType(GBConstants.GBCallbackType.PAY);
                            notifyChanged(payResult);
                        }
                    }

                    // Network errors only show a toast; listeners are not notified.
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_get_heima_oriderid_fail"));
                    }
                };
                //1.获取黑马订单
                httpHelper.getGooglePlayOrderIdRequest(bundle, callback);
            }
        }
    }

    /**
     * Passes the listener straight to the helper, so it needs httpHelper from init.
     */
    public void verifyOrder(IGBCallback igbCallback) {
        httpHelper.verifyOrderRequest(igbCallback);
    }


    /**
     * 打开公告页面
     */
    public void readNotice() {
        // Needs an activity from init or a lifecycle call; the login activity shows the notice
        // page for this key.
        Intent intent = new Intent(mActivity, GamebossLoginActivity.class);
        intent.putExtra("login_key", "notice");
        mActivity.startActivity(intent);
    }

    public void getPersonalInfo() {
        httpHelper.PersonalInfoRequest(mActivity);
    }

    public void updatePassword() {
        Intent intent = new Intent(mActivity, GamebossLoginActivity.class);
        intent.putExtra("login_key", "update_password");
        mActivity.startActivity(intent);
    }

    @Override
    public boolean isLogin() {
        // False before init, while httpHelper is still null.
        return httpHelper != null ? httpHelper.isLogin : false;
    }

    /**
     * Pauses Facebook and AppsFlyer activity tracking and removes both float windows; AppsFlyer is
     * skipped if init never ran.
     */
    @Override
    public void onPause(Activity activity) {
        Log.d("CH_log", "4.7_GBSdkAPI_onPause");
        this.mActivity = activity;
        AppEventsLogger.deactivateApp(activity);
        if (gbAppsFlyer != null) {
            gbAppsFlyer.onPause();
        }
        hideFloatView(activity);
    }

    /**
     * Reports code -1 to listeners when not logged in. Otherwise shows a link share with only the
     * non-empty fields set. If the dialog cannot show link content, nothing is shown and no result
     * is sent.
     */
    @Override
    public void shareFaceBook(ShareContent shareContent) {
        Log.d("CH_log", "4.7_GBSdkAPI_shareFaceBook");
        final ShareResult mResult = new ShareResult();
        mResult.setType(GBConstants.GBCallbackType.SHARE);//分享
        if (!isLogin()) {
            mResult.setMessage("请登录后再分享");
            mResult.setCode(-1);
            notifyChanged(mResult);

        } else {
            // Dialog and callback manager are built once and stay bound to the activity that was
            // current at the first share.
            if (mShareDialog == null) {
                mShareDialog = new ShareDialog(mActivity);
                mCallBackManager = CallbackManager.Factory.create();
            }
            // Registered again on each call so the result object of this share receives the
            // outcome and is passed to listeners.
            mShareDialog.registerCallback(mCallBackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    mResult.setCode(0);
                    mResult.setMessage("分享成功");
                    mResult.setPostId(result.getPostId());
                    notifyChanged(mResult);

                }

                @Override
                public void onCancel() {
                    mResult.setCode(-1);
                    mResult.setMessage("分享取消");
                    notifyChanged(mResult);

                }

                @Override
                public void onError(FacebookException error) {
                    notifyChangeError(error);

                }
            });

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder();
                if (!TextUtils.isEmpty(shareContent.getContentTitle())) {
                    linkContent.setContentTitle(shareContent.getContentTitle());
                }
                if (!TextUtils.isEmpty(shareContent.getContentDescription())) {
                    linkContent.setContentDescription(shareContent.getContentDescription());
                }
                if (!TextUtils.isEmpty(shareContent.getContentUrl())) {
                    linkContent.setContentUrl(Uri.parse(shareContent.getContentUrl()));
                }
                if (!TextUtils.isEmpty(shareContent.getImageUrl())) {
                    linkContent.setImageUrl(Uri.parse(shareContent.getImageUrl()));
                }
                mShareDialog.show(linkContent.build());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook returns the share outcome through the host activity's onActivityResult, so the
        // game must forward it here; before any share it is ignored.
        if (mCallBackManager != null) {
            mCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Removes both the small and big windows, but only when permission was granted at the last
     * check.
     */
    public void hideFloatView(Activity activity) {
        if (checkResult) {
            FloatWindowManager.removeSmallWindow(activity);
            FloatWindowManager.removeBigWindow(activity);
        }
    }

    /**
     * Creates only the small window, and only when permission was granted at the last check.
     */
    public void showFloatView(Activity activity) {
        if (checkResult) {
            FloatWindowManager.createSmallWindow(activity);
        }

    }
    /**
     * Rechecks the float permission on every resume so a grant made in system settings takes
     * effect; tracking and the float window resume only while logged in.
     */
    @Override
    public void onResume(Activity activity) {
        Log.d("CH_log", "4.7_GBSdkAPI_onResume");
        this.mActivity = activity;
        checkResult = PermissionFloatWindowUtils.getInstance()
                .checkCanShowFloatWindow(activity);//获取权限
        if (isLogin()) {
            AppEventsLogger.activateApp(activity);
            gbAppsFlyer.onResume();
            showFloatView(activity);
        }
    }


    @Override
    public void doSubmitPayInfo(GBStatisticsParames mStatisticsData) {//付费打点
        Log.d("CH_log", "4.7_GBSdkAPI_doSubmitPayInfo: " + mStatisticsData.toString());
        gbAppsFlyer.doTjPay(mStatisticsData);
    }

    /**
     * 进入游戏统计
     *
     * @param mStatisticsData
     */
    @Override
    public void doEnterGame(GBStatisticsParames mStatisticsData) {
        GBLog.i("invoke:doEnterGame");
        Log.d("CH_log", "4.7_GBSdkAPI_doEnterGame");
        // Stored before validation, so the fields hold this call's values even when they are
        // empty.
        roleName = mStatisticsData.getRoleName();
        serverId = mStatisticsData.getServerId();
        // An empty role name is reported first; the server id is sent only when both values are
        // non-empty.
        if (roleName == null || roleName.equals("")) {
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_role_name_error"));
        } else if (serverId == null || serverId.equals("")) {
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gameboss_server_id_error"));
        } else {
            httpHelper.pushServerIdRequest(serverId);
        }
    }

    /**
     * 读取本地保存的授权数据
     */
    public String getData(Activity activity, String getKey) {
        // Reads from the private SP_auth_result preferences file; a missing key gives an empty
        // string.
        SharedPreferences sp = activity.getSharedPreferences("SP_auth_result", Context.MODE_PRIVATE);
        return sp.getString(getKey, "");
    }

    /**
     * 保存的操作
     */
    public void saveData(Activity activity, String key, String data) {
        // Uses the same file as getData; apply updates the in-memory copy at once, so getData sees
        // the value immediately while the disk write happens later.
        SharedPreferences sp = activity.getSharedPreferences("SP_auth_result", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, data);
        edit.apply();
    }
}
