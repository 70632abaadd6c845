// Stand-in for the Google Play Billing client library: only what GooglePay calls.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {

    /**
     * purchase is null unless responseCode is BillingClient.OK.
     */
    void onPurchasesUpdated(int responseCode, Purchase purchase);
}
