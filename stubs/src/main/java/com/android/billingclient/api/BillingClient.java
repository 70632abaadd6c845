// Stand-in for the Google Play Billing client library: only what GooglePay calls. No store is
// reached: every purchase answers BILLING_UNAVAILABLE unless a test itself has called
// setTestPurchasePaid(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

public class BillingClient {

    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    private static volatile boolean testPurchasePaid;

    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: whether the next purchases go through.
     */
    public static void setTestPurchasePaid(boolean paid) {
        testPurchasePaid = paid;
    }

    /**
     * Answers the listener on the main thread.
     */
    public void launchBillingFlow(Activity activity, final String sku) {
        final boolean paid = testPurchasePaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    String orderId = "GPA." + (1000000000L + new Random().nextInt(1000000000));
                    listener.onPurchasesUpdated(OK, new Purchase(orderId, sku, UUID.randomUUID().toString()));
                } else {
                    listener.onPurchasesUpdated(BILLING_UNAVAILABLE, null);
                }
            }
        });
    }
}
