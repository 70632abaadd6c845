/*
 * One process-wide instance holds the session. initRequest must run first, because it stores the
 * Context and clientId that later requests read; before that, post fails with code -1.
 * loginRequest fills userId and token, which session() adds to the bodies for password, user,
 * server, order and verify. Every request goes through post(), which hands a Reply a code, a
 * message and non-null data. The init result is broadcast through GBSdkAPI.notifyChanged, while
 * the other results go to the caller's IGBCallback.
 */
package com.lorravo.http.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.Purchase;
import com.lorravo.R;
import com.lorravo.sdk.callback.GBConstants;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.InitResult;
import com.lorravo.sdk.callback.LoginResult;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.data.GBCacheMemory;
import com.lorravo.sdk.log.GBLog;
import com.lorravo.sdk.util.CustomerToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Client of the GB account and payment server (manifest meta-data GB_SERVER_URL). Requests are
 * JSON POSTs, each sent on a worker thread; answers come back on the main thread.
 */
public class GBHttpHelper {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static GBHttpHelper instance;

    /**
     * isInit follows the latest init answer; this class only ever sets isLogin to true.
     */
    public boolean isInit, isLogin;
    /**
     * These stay null until loginRequest or getFansUrl succeeds.
     */
    public String userId, userName, token, fansUrl;
    /**
     * Starts empty, and checkNewsRequest replaces it whole on success.
     */
    public List<String> news = new ArrayList<String>();

    /**
     * Holds the application Context rather than the Activity, so the singleton does not keep the
     * Activity alive.
     */
    private Context context;
    private String clientId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Answer of one request on the main thread: code 0 ok, other codes refused by the server,
     * -1 no answer (msg says why). data is never null.
     */
    private interface Reply {
        void done(int code, String msg, JSONObject data);
    }

    private GBHttpHelper() {
    }

    /**
     * Synchronized, so threads that call at the same time all get the same instance.
     */
    public static synchronized GBHttpHelper getInstance() {
        if (instance == null) {
            instance = new GBHttpHelper();
        }
        return instance;
    }

    public void initRequest(Activity activity, String clientId, String clientSecret, String gameCode) {
        this.context = activity.getApplicationContext();
        this.clientId = clientId;
        JSONObject body = new JSONObject().fluentPut("clientId", clientId)
                .fluentPut("clientSecret", clientSecret).fluentPut("gameCode", gameCode);
        post("init", body, new Reply() {
            @Override
            public void done(int code, String msg, JSONObject data) {
                // Only code 0 counts as initialized, so a -1 with no answer also leaves isInit
                // false.
                isInit = code == 0;
                InitResult result = new InitResult();
                result.setType(GBConstants.GBCallbackType.INIT);
                // Codes 0 and -1 pass through and every other server code becomes 1; for example,
                // 403 reaches the game as 1, while a timeout stays -1.
                fill(result, code == 0 || code == -1 ? code : 1, msg);
                GBSdkAPI.notifyChanged(result);
            }
        });
    }

    public void getFansUrl() {
        post("fans", new JSONObject().fluentPut("clientId", clientId), new Reply() {
            @Override
            public void done(int code, String msg, JSONObject data) {
                // A failure is ignored, and fansUrl keeps its earlier value.
                if (code == 0) {
                    fansUrl = data.getString("url");
                }
            }
        });
    }

    public void checkNewsRequest() {
        post("news", new JSONObject().fluentPut("clientId", clientId), new Reply() {
            @Override
            public void done(int code, String msg, JSONObject data) {
                // It is safe to read data before checking the code, because post() never passes
                // null; a missing array keeps the old list.
                JSONArray list = data.getJSONArray("news");
                if (code == 0 && list != null) {
                    news = list.toJavaList(String.class);
                }
            }
        });
    }

    /**
     * Answers a LoginResult (type LOGIN); on success the session is kept here.
     */
    public void loginRequest(String account, String password, final IGBCallback callback) {
        JSONObject body = new JSONObject().fluentPut("clientId", clientId)
                .fluentPut("account", account).fluentPut("password", password);
        post("login", body, new Reply() {
            @Override
            public void done(int code, String msg, JSONObject data) {
                LoginResult result = new LoginResult();
                fill(result, code, msg);
                result.setType(GBConstants.GBCallbackType.LOGIN);
                // The session fields are stored before the callback, so code in onResponse already
                // sees them in session().
                if (code == 0) {
                    userId = data.getString("userId");
                    userName = data.getString("userName");
                    token = data.getString("token");
                    isLogin = true;
                    result.setUserId(userId);
                    result.setUserName(userName);
                }
                callback.onResponse(result);
            }
        });
    }

    public void updatePasswordRequest(String oldPassword, String newPassword, final IGBCallback callback) {
        // userId and token are null in the body if no login has succeeded.
        JSONObject body = session().fluentPut("oldPassword", oldPassword).fluentPut("newPassword", newPassword);
        post("password", body, new Reply() {
            @Override
            public void done(int code, String msg, JSONObject data) {
                Result result = new Result();
                fill(result, code, msg);
                callback.onResponse(result);
            }
        });
    }

    /**
     * Shows the logged-in account's info from the server in a dialog.
     */
    public void PersonalInfoRequest(final Activity activity) {
        post("user", session(), new Reply() {
            @Override
            public void done(int code, String msg, JSONObject data) {
                // The answer can arrive after the Activity has begun finishing; in that case it is
                // dropped and no dialog is shown.
                if (activity.isFinishing()) {
                    return;
                } else if (code != 0) {
                    // Code -1 means there was no answer and shows a generic connection error; a
                    // server refusal shows the server's own message.
                    CustomerToast.showToast(activity, code == -1 ? activity.getString(R.string.gameboss_http_connect_error) : msg);
                    return;
                }
                String info = activity.getString(R.string.gameboss_personal_info_format, data.getString("userName"),
                        data.getString("userId"), data.getString("serverId"), data.getString("orders"));
                new AlertDialog.Builder(activity).setTitle(R.string.gameboss_float_info).setMessage(info)
                        .setPositiveButton(R.string.gameboss_ok, null).show();
            }
        });
    }

    /**
     * Fire-and-forget: the answer is ignored.
     */
    public void pushServerIdRequest(String serverId) {
        post("server", session().fluentPut("serverId", serverId), new Reply() {
            @Override
            public void done(int code, String msg, JSONObject data) {
            }
        });
    }

    /**
     * Creates the GB order of a pay bundle; answers the PayResult singleton with gamebossOrderId.
     */
    public void getGooglePlayOrderIdRequest(final Bundle bundle, final IGBCallback callback) {
        JSONObject body = session();
        // Each key is copied as a string; a missing key becomes null, which fastjson's
        // toJSONString leaves out of the body.
        for (String key : new String[]{"amount", "sku", "productName", "orderNumber", "payextinfo", "serverId", "roleName", "roleLevel"}) {
            body.put(key, bundle.getString(key));
        }
        post("order", body, new Reply() {
            @Override
            public void done(int code, String msg, JSONObject data) {
                // PayResult is one shared instance, so any field not set in this call keeps its
                // value from an earlier call.
                PayResult result = PayResult.getInstance();
                fill(result, code, msg);
                result.setType(GBConstants.GBCallbackType.PAY);
                // This is set even on failure; data is then empty, so the id becomes null.
                result.setGamebossOrderId(data.getString("orderId"));
                if (code == 0) {
                    // The amount comes from the request body rather than the reply: getIntValue
                    // turns the bundle string "600" into 600.
                    result.setAmount(body.getIntValue("amount"));
                }
                result.setCpOrderId(bundle.getString("orderNumber"));
                result.setExtInfo(bundle.getString("payextinfo"));
                callback.onResponse(result);
            }
        });
    }

    /**
     * Has the server verify the current order (GBCacheMemory) with its purchase; answers the
     * PayResult singleton with the order id and amount on success.
     */
    public void verifyOrderRequest(final IGBCallback callback) {
        final GBCacheMemory cache = GBCacheMemory.getInstance(context);
        Purchase purchase = cache.getPurchase();
        // With no cached purchase, no request is sent and the error goes straight to onError on
        // the calling thread.
        if (purchase == null) {
            callback.onError(new IllegalStateException("no purchase to verify"));
            return;
        }
        JSONObject body = session().fluentPut("orderId", cache.getOrderId()).fluentPut("sku", purchase.getSku())
                .fluentPut("purchaseToken", purchase.getPurchaseToken())
                .fluentPut("purchaseOrderId", purchase.getOrderId());
        post("verify", body, new Reply() {
            @Override
            public void done(int code, String msg, JSONObject data) {
                PayResult result = PayResult.getInstance();
                fill(result, code, msg);
                result.setType(GBConstants.GBCallbackType.PAY);
                if (code == 0) {
                    // The cached purchase is cleared only after the server confirms it, so a
                    // failed or unanswered verify finds it still cached next time.
                    cache.setPurchase(null);
                    result.setGamebossOrderId(data.getString("orderId"));
                    result.setAmount(data.getIntValue("amount"));
                }
                callback.onResponse(result);
            }
        });
    }

    /**
     * Builds a new object on each call, so callers can add fields without affecting other
     * requests.
     */
    private JSONObject session() {
        return new JSONObject().fluentPut("userId", userId).fluentPut("token", token);
    }

    /**
     * Status depends only on the code: 0 is success, and anything else, including -1, is fail.
     */
    private static void fill(Result result, int code, String msg) {
        result.setCode(code);
        result.setMessage(msg);
        result.setStatus(code == 0 ? "success" : "fail");
    }

    /**
     * Posts the body to the GB server on a worker thread; the reply reaches the main thread.
     */
    private void post(final String path, final JSONObject body, final Reply reply) {
        // Captures the field now, so the worker uses the context that was set when the request was
        // made.
        final Context ctx = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JSONObject data = null;
                try {
                    // The base URL is read from the manifest on each request and the path is
                    // appended directly, so "api/" plus "login" gives "api/login"; a base without
                    // a trailing slash runs the two together.
                    String base = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA).metaData.getString("GB_SERVER_URL");
                    JSONObject answer = JSON.parseObject(send(base + path, body.toJSONString()));
                    code = answer.getIntValue("code");
                    msg = answer.getString("msg");
                    data = answer.getJSONObject("data");
                } catch (Exception e) {
                    code = -1;
                    msg = e.toString();
                }
                GBLog.i("GBHttpHelper " + path + " -> " + code + " " + msg);
                final int c = code;
                final String m = msg;
                // An empty object stands in for missing data, so every Reply can read fields
                // without null checks.
                final JSONObject d = data != null ? data : new JSONObject();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.done(c, m, d);
                    }
                });
            }
        }, "gb-http").start();
    }

    private static String send(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // setDoOutput(true) makes HttpURLConnection send a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
            // Any status other than 200, even another 2xx, is an error, and the body is then not
            // read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
                // The start-of-input delimiter makes next() return the whole stream as one token;
                // an empty body gives "", and parsing it in post() then yields -1.
                return in.useDelimiter("\\A").hasNext() ? in.next() : "";
            }
        } finally {
            // Runs on every path, including when an exception is thrown.
            conn.disconnect();
        }
    }
}
