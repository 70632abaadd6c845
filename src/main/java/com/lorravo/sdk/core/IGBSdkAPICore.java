/*
 * Contract for the SDK's client-facing operations, implemented by GBSdkAPI: callback registration,
 * init and status checks, login, runtime permissions, payment, Facebook sharing, lifecycle
 * forwarding and tracking.
 */
package com.lorravo.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.data.GBStatisticsParames;
import com.lorravo.sdk.share.ShareContent;

/**
 * Client提供的api
 *
 */
public interface IGBSdkAPICore {


    /**
     * 未授权时显示开始游戏提示
     */
    void authorize(Activity activity);


    /**
     * 注册回调
     */
    void registeredCallback(IGBCallback callback);

    /**
     * 注销回调
     */
    void unregisteredCallback(IGBCallback callback);

    /**
     * 判断是否初始化完成
     */
    boolean isInit();

    /**
     * 信息初始化
     */
    void init(Activity activity, String clientId, String clientSecret, String gameCode);


    /**
     * 登陆界面
     */
    void login();

    /**
     * 申请权限
     */
    boolean applySelfPermission(Activity context, String[] permissions, int requestCode);

    /**
     * 权限结果
     */
    boolean doSelfPermissionResult(Activity activity, int requestCode,
                                   String[] permissions, int[] grantResults);


    /**
     * 是否登录中
     */
    boolean isLogin();

    /**
     * 支付操作，并且通知回调
     */
    void pay(Bundle bundle);

    /**
     * Called from the host activity's onPause so the SDK can pause tracking and hide the floating
     * window.
     */
    void onPause(Activity activity);

    //分享
    void shareFaceBook(ShareContent shareContent);


    /**
     * The host activity's onActivityResult must be forwarded here so Facebook share results reach
     * the registered callbacks.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Called from the host activity's onResume; the implementation rechecks float-window
     * permission and resumes tracking when logged in.
     */
    void onResume(Activity activity);

    /**
     * 开始统计付费的用户数据 (Tracking)
     */
    void doSubmitPayInfo(GBStatisticsParames mStatisticsData);


    /**
     * 开始统计进入游戏的用户数据
     */
    void doEnterGame(GBStatisticsParames mStatisticsData);


}
