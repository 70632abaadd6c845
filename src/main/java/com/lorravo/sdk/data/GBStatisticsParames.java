/*
 * Carries the values of one tracking event as plain properties, with no checks. Unset strings stay
 * null and the two int fields stay 0. GamebossLoginActivity sets only loginType, to "gameboss",
 * before passing the object to GBAppsFlyer.doTjLogin. Every other field of that login event is
 * therefore null or 0.
 */
package com.lorravo.sdk.data;

import com.alibaba.fastjson.JSON;

/**
 * Values of one tracking event (login, pay, role).
 */
public class GBStatisticsParames {

    private String loginType;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String payOrderNumber;
    /**
     * A primitive int, so an event that never sets it reports 0 rather than leaving the value out.
     */
    private int payAmount;
    private String currencyType;
    private String paymentType;
    /**
     * Also a primitive that defaults to 0, like payAmount.
     */
    private int productNum;
    private String productId;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getPayOrderNumber() {
        return payOrderNumber;
    }

    public void setPayOrderNumber(String payOrderNumber) {
        this.payOrderNumber = payOrderNumber;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        // fastjson leaves out null properties and sorts keys by default. The login event above
        // therefore prints as
        // GBStatisticsParames{"loginType":"gameboss","payAmount":0,"productNum":0}.
        return "GBStatisticsParames" + JSON.toJSONString(this);
    }
}
