/*
 * Adapts the GBSdkAPI SDK to the ChannelInterface contract. The constructor parses the channel
 * settings, and applicationInit initialises the SDK and registers mGbCallback. That callback
 * routes init, login, pay and logout results back to the base class's initCallback, loginCallback2
 * and payCallback. For payment, pay has the base class save a local order mapping first, and the
 * SDK payment starts only from onSaveCallbackInfoSuccess. Role data from setUserExtData0 is kept
 * in fields and reused for payment and enter-game reports.
 */
package com.belrevex.open.fastaccess.channel.impl.heima;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.InitResult;
import com.lorravo.sdk.callback.LoginResult;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.callback.ShareResult;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.data.GBStatisticsParames;
import com.lorravo.sdk.share.ShareContent;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HEIMAChannelInterfaceImpl extends AbstractChannelInterfaceImpl implements ChannelInterface {

    /**
     * Static, so every instance shares the settings parsed by the most recently constructed one.
     */
    private static HEIMAChannelInfo channelInfo;

    /**
     * Null until initSdk runs; the lifecycle methods check for null, but login, logout, pay and
     * the callback assume it is set, so applicationInit must run first.
     */
    private GBSdkAPI gbSdkAPI;

    /**
     * Defaults sent in the payment bundle until setUserExtData0 supplies real role data.
     */
    private String roleId = "1";
    private String serverId = "1";
    private String roleName = "roleName";
    private String level = "1";

    public HEIMAChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        super(buildPackageInfo);
        // The extend info must be JSON whose keys match HEIMAChannelInfo's property names.
        channelInfo = JSON.parseObject(buildPackageInfo.getChannelInfo().getExtendInfo(), HEIMAChannelInfo.class);
    }

    @Override
    public void applicationInit(Context context) {
        super.applicationInit(context);
        // initCallback is the base class's field; the outcome arrives later through the INIT case
        // of mGbCallback.
        initSdk(context, initCallback);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(context, requestCode, resultCode, data);
        Log.d("fastaccess","onActivityResult requestCode="+requestCode);
        // Skipped when the SDK was never initialised.
        if (gbSdkAPI != null)
            gbSdkAPI.onActivityResult(requestCode, resultCode, data);
    }

    private void initSdk(Context context, final InitCallback initCallback) {
        LogUtil.i("Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);

        gbSdkAPI = GBSdkAPI.getInstance();
        gbSdkAPI.registeredCallback(mGbCallback);
        // The context must be an Activity, or these casts throw ClassCastException; the callback
        // is registered before init and authorize so their results reach mGbCallback.
        gbSdkAPI.init((Activity) context, channelInfo.getClientId(), channelInfo.getClientSecret(), channelInfo.getGameCode());
        gbSdkAPI.authorize((Activity) context);
    }

    IGBCallback mGbCallback = new IGBCallback() {
        @Override
        public void onResponse(Result result) {
            switch (result.getType()) {
                case INIT:
                    // When isInit() is already true the INIT result is dropped, which covers the
                    // re-init done in the LOGOUT case.
                    if (isInit()) break;
                    InitResult initResult = (InitResult) result;
                    // Code 0 means success; any other code passes the SDK's message to onInitFail.
                    if (initResult.getCode() == 0) {
                        initCallback.onInitSuccess("init success");
                    } else {
                        initCallback.onInitFail(initResult.getMessage());
                    }
                    break;
                case LOGIN:
                    LoginResult loginResult = (LoginResult) result;
                    if (loginResult.getCode() == 0) {
                        // Stores the SDK user id and name in base-class fields; validateSid then
                        // completes the login through loginCallback2 from either its success or
                        // its fail branch.
                        channelUid=loginResult.getUserId();
                        nickName=loginResult.getUserName();
                        validateSid(getCurrentContext(), new ILoginResponse() {
                            @Override
                            public void success(UserLoginResponse userLoginResponse) {
                                loginCallback2.onLoginSuccess(userLoginResponse);
                            }

                            @Override
                            public void fail(String msg) {
                                loginCallback2.onLoginFailed(msg);
                            }
                        });
                    } else {
                        loginCallback2.onLoginFailed(loginResult.getMessage());
                    }
                    break;
                case PAY:
                    // Reads the shared PayResult instance rather than the result argument.
                    PayResult payResult = PayResult.getInstance();
                    if (payResult.getCode() == 0) {
                        // On success the order id and amount are reported to the SDK's statistics,
                        // with a fixed payment type, currency and quantity, before the game is
                        // told.
                        GBStatisticsParames params = new GBStatisticsParames();
                        params.setPayOrderNumber(payResult.getGamebossOrderId());
                        params.setPayAmount(payResult.getAmount());
                        params.setPaymentType("Google pay");
                        params.setCurrencyType("TWD");
                        params.setProductNum(1);
                        gbSdkAPI.doSubmitPayInfo(params);//关键代码逻辑
                        payCallback.onSuccess("Payment success.");
                    } else {
                        payCallback.onFail(payResult.getMessage());
                    }
                    break;
                case LOGOUT:
                    // Re-initialises the SDK with the same settings and the current activity
                    // before the logout is reported to the game.
                    gbSdkAPI.init((Activity) getCurrentContext(), channelInfo.getClientId(), channelInfo.getClientSecret(), channelInfo.getGameCode());
                    loginCallback2.onLogout();
                    break;

                case SHARE:
                    ShareResult shareResult = (ShareResult) result;
                    if (result.getCode() == 0) {
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Exception e) {
            // Only printed; no game callback fires from this path.
            e.printStackTrace();
        }
    };

    @Override
    public void login(Context context, Object customParam) {
        gbSdkAPI.login();
    }

    @Override
    public void pay(Context context, PayParams extend, PayCallback payCallback) {
        // Amounts are in hundredths of the whole unit and must be a positive whole multiple: 600
        // passes, while 650 fails the remainder test and 50 fails the minimum. A rejected amount
        // only shows a toast, and payCallback is never called.
        if (extend.getAmount() >= 100 && extend.getAmount() % 100 == 0) {//支付金额小于1元也不让支付
            super.pay(context, extend, payCallback);
            // The local order id is a 15-digit timestamp down to the millisecond, then "_" and a
            // random number from 0 to 99999.
            String cp_order_id = new SimpleDateFormat("yyMMddHHmmssSSS").format(System.currentTimeMillis()) + "_" + Math.abs(new Random().nextInt(100000));
            // 保存本地映射
            saveCallbackInfo(context, cp_order_id, extend);
        } else {
            Toast.makeText(context, "支付金额最少1元，并且必须是整数元", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveCallbackInfoSuccess(Context context, String cp_order_id, PayParams extend) {
        super.onSaveCallbackInfoSuccess(context, cp_order_id, extend);
        Bundle params = new Bundle();
        // Integer division to whole units is exact because pay accepts only multiples of 100: for
        // example 600 becomes "6".
        params.putString("amount", String.valueOf(extend.getAmount() / 100));
        params.putString("serverId", serverId);
        params.putString("roleName", roleName);
        params.putString("roleLevel", level);
        params.putBoolean("debug_mode", false);
        // 充值相关接口内容
        params.putString("sku", extend.getItemId());
        params.putString("productName", extend.getItemName());
        // The same local order id goes in both fields, which ties the SDK order to the mapping
        // saved in pay.
        params.putString("orderNumber", cp_order_id);
        params.putString("payextinfo", cp_order_id);

        gbSdkAPI.pay(params);
    }

    @Override
    protected void setUserExtData0(Context context, Map<String, String> extData) {
        // Overwrites the defaults with whatever the map holds, including null for absent keys.
        roleId = extData.get("ROLE_ID");
        serverId = extData.get("ZONE_ID");
        roleName = extData.get("ROLE_NAME");
        level = extData.get("ROLE_LEVEL");
        try {
            // Normalises the server id: "12" stays "12", while "0" or "-3" become "1". A
            // non-numeric value such as "s1" becomes the absolute value of its hashCode.
            int zoneId = Integer.parseInt(serverId);
            if (zoneId <= 0) {
                zoneId = 1;
            }
            serverId = String.valueOf(zoneId);
        } catch (NumberFormatException e) {
            serverId = String.valueOf(Math.abs(serverId.hashCode()));
        }
        String action = extData.get("ACTION");

        Log.d("fastaccess", "action=" + action);
        // Only ACTION "1" reports entering the game with the current role data; other actions just
        // update the fields.
        if (action.equalsIgnoreCase("1")) {
            Log.d("fastaccess", "enterGame");
            GBStatisticsParames params = new GBStatisticsParames();
            params.setRoleName(roleName);
            params.setRoleId(roleId);
            params.setServerId(serverId);
            params.setRoleLevel(level);
            gbSdkAPI.doEnterGame(params);
            Log.d("fastaccess", "enterGame msg=" + params.toString());
        }
    }

    @Override
    public void logout(Context context, Object extend) {
        gbSdkAPI.logout();
    }

    @Override
    public void exit(Context context, Object extend, final ExitCallback exitCallback) {
        if (exitCallback != null) {
            // Hands exit to the game's own flow with an empty message; does nothing when no
            // callback is given.
            exitCallback.onCustomExit("");
        }
    }

    /**
     * 特殊的功能接口，循环渠道中的特殊功能，如支持渠道
     */
    @Override
    public Map<Integer, String> getSpecialFunctionCodes() {
        // Builds a new map on each call; its keys are the codes that invokeSpecialFunction
        // handles.
        return new HashMap<Integer, String>() {
            {
                put(1, "facebook分享图片链接");
                put(2, "facebook分享url");
            }
        };
    }

    /**
     * 调用特殊功能性接口 需要循环getSpecialFunctionCodes中的code值返回的结果
     *
     * @param functionCode 返回的特殊功能性代码
     * @param params       功能性参数,会在实现中说明
     */
    @Override
    public void invokeSpecialFunction(int functionCode, Object... params) {
        super.invokeSpecialFunction(functionCode, params);
        LogUtil.i("functionCode=" + functionCode);

        // A null params array does nothing; for both codes, params[0] must be a String URL.
        if (params == null) {
            return;
        }

        switch (functionCode) {
            // facebook image share
            case 1: {
                if (params.length >= 1) {
                    try {
                        ShareContent shareContent = new ShareContent();
                        // A wrong argument type or an SDK error is caught and printed, so the
                        // share silently does not happen.
                        shareContent.setImageUrl((String) params[0]);
                        gbSdkAPI.shareFaceBook(shareContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // facebook url share
            case 2: {
                if (params.length >= 1) {
                    try {
                        ShareContent shareContent = new ShareContent();
                        // Same as code 1, but shares a page URL instead of an image URL.
                        shareContent.setContentUrl((String) params[0]);
                        gbSdkAPI.shareFaceBook(shareContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                LogUtil.i("invokeSpecialFunction error: no this function code: " + functionCode);
                break;
        }
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        if (gbSdkAPI != null) {
            // The context must be an Activity here as well.
            gbSdkAPI.onResume((Activity) context);
        }
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        if (gbSdkAPI != null) {
            gbSdkAPI.onPause((Activity) context);
        }
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        if (gbSdkAPI != null) {
            // Only unregisters the callback; the gbSdkAPI reference stays set.
            gbSdkAPI.unregisteredCallback(mGbCallback);
        }
    }

}
