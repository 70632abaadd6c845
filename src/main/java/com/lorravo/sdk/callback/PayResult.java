/*
 * Holds the pay outcome in one lazily created instance, so the verify request's callback and
 * GooglePay's fail and finish paths all write into the same object before GBSdkAPI.notifyChanged
 * receives it. The class has no reset, so a field keeps its value until it is set again.
 */
package com.lorravo.sdk.callback;

/**
 * The one pay result of the process: the order request, the pay screen and the verification all
 * fill it in.
 */
public class PayResult extends Result {

    private static PayResult instance;

    private String gamebossOrderId;
    private int amount;
    /**
     * GooglePay's finish fills this from the pay bundle's orderNumber entry.
     */
    private String cpOrderId;
    /**
     * GooglePay's finish fills this from the pay bundle's payextinfo entry.
     */
    private String extInfo;

    /**
     * Synchronized, so two threads making the first call at once still get the same object.
     */
    public static synchronized PayResult getInstance() {
        if (instance == null) {
            instance = new PayResult();
        }
        return instance;
    }

    public String getGamebossOrderId() {
        return gamebossOrderId;
    }

    public void setGamebossOrderId(String gamebossOrderId) {
        this.gamebossOrderId = gamebossOrderId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
