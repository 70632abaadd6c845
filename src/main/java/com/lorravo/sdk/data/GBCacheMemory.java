/*
 * Keeps the current payment's state in one lazily created instance. GooglePay stores the bundle's
 * GB order id in googlePlayInit. It stores the Purchase only after billing answers OK, and does so
 * before calling verifyOrderRequest.
 */
package com.lorravo.sdk.data;

import android.content.Context;

import com.android.billingclient.api.Purchase;

/**
 * In-memory state of the current payment: amount, GB order id and the purchase to verify.
 */
public class GBCacheMemory {

    private static GBCacheMemory instance;

    private int payAmount;
    private String orderId;
    /**
     * Set only in onPurchasesUpdated, after an OK response code with a non-null purchase.
     */
    private Purchase purchase;

    private GBCacheMemory() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized GBCacheMemory getInstance(Context context) {
        if (instance == null) {
            instance = new GBCacheMemory();
        }
        return instance;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }
}
