/*
 * Drives one Google Play purchase. googlePlayInit stores the activity and pay bundle, creates the
 * billing client with this object as its listener and records the bundle's GB order id. googlePay
 * then launches the flow for the bundle's sku. The answer arrives in onPurchasesUpdated, which
 * either fails at once or stores the purchase and asks GBHttpHelper to verify it. Each outcome
 * ends in finish, which completes the shared PayResult, notifies the listeners and closes the
 * activity.
 */
package com.lorravo.sdk.payment;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.GBConstants;
import com.lorravo.sdk.callback.IGBCallback;
import com.lorravo.sdk.callback.PayResult;
import com.lorravo.sdk.callback.Result;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.data.GBCacheMemory;
import com.lorravo.sdk.log.GBLog;

/**
 * Buys the pay bundle's sku through Google Play billing, then has the GB server verify it. The
 * PAY result goes to the listeners and the pay screen closes.
 */
public class GooglePay implements PurchasesUpdatedListener {

    private static GooglePay instance;

    private Activity activity;
    private Bundle bundle;
    private BillingClient billingClient;

    public static synchronized GooglePay getInstance() {
        if (instance == null) {
            instance = new GooglePay();
        }
        return instance;
    }

    /**
     * Must run before googlePay, because googlePay reads the bundle, activity and billingClient
     * set here.
     */
    public void googlePlayInit(Activity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
        billingClient = new BillingClient(activity, this);
        GBCacheMemory.getInstance(activity).setOrderId(bundle.getString("gameboss_orderId"));
    }

    /**
     * Runs on a background thread after googlePlayInit; billing answers on the main thread.
     */
    public void googlePay() {
        GBLog.i("googlePay sku=" + bundle.getString("sku"));
        billingClient.launchBillingFlow(activity, bundle.getString("sku"));
    }

    @Override
    public void onPurchasesUpdated(int responseCode, Purchase purchase) {
        GBLog.i("onPurchasesUpdated " + responseCode);
        // A non-OK code or a missing purchase both fail. A non-OK code is reported as it is. OK
        // with a null purchase reports -1, so the failure code never equals OK.
        if (responseCode != BillingClient.OK || purchase == null) {
            fail(responseCode != BillingClient.OK ? responseCode : -1, "Google Play 付款未完成 (" + responseCode + ")");
            return;
        }
        // Stored before the verify request, so the purchase is in GBCacheMemory while the server
        // check runs.
        GBCacheMemory.getInstance(activity).setPurchase(purchase);
        GBHttpHelper.getInstance().verifyOrderRequest(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                // The helper filled the PayResult singleton: code 0 verified, else refused.
                finish();
            }

            @Override
            public void onError(Exception e) {
                fail(-1, e.getMessage());
            }
        });
    }

    /**
     * Marks the shared PayResult failed with status "fail", then goes through finish just as
     * success does.
     */
    private void fail(int code, String message) {
        PayResult payResult = PayResult.getInstance();
        payResult.setCode(code);
        payResult.setMessage(message);
        payResult.setStatus("fail");
        finish();
    }

    /**
     * Adds the fields that success and failure share, taken from the pay bundle. Listeners are
     * notified before the activity closes.
     */
    private void finish() {
        PayResult payResult = PayResult.getInstance();
        payResult.setType(GBConstants.GBCallbackType.PAY);
        payResult.setCpOrderId(bundle.getString("orderNumber"));
        payResult.setExtInfo(bundle.getString("payextinfo"));
        GBSdkAPI.notifyChanged(payResult);
        activity.finish();
    }
}
