package com.lorravo.sdk.callback;

public class GBConstants {

    /**
     * What a Result reports.
     */
    public enum GBCallbackType {
        INIT, LOGIN, LOGOUT, PAY, SHARE
    }
}
