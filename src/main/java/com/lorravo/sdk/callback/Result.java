/*
 * Base of every SDK answer: a numeric code, a message, a status text and the callback type.
 * GooglePay's failure path, for example, sets code -1 and status "fail".
 */
package com.lorravo.sdk.callback;

import com.alibaba.fastjson.JSON;

/**
 * A GB SDK result: code 0 means success.
 */
public class Result {

    private int code;
    private String message;
    private String status;
    private GBConstants.GBCallbackType type;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public GBConstants.GBCallbackType getType() {
        return type;
    }

    public void setType(GBConstants.GBCallbackType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // fastjson serializes through the getters, so subclass fields appear too, e.g. LoginResult
        // followed by a JSON object that holds userId and userName.
        return getClass().getSimpleName() + JSON.toJSONString(this);
    }
}
