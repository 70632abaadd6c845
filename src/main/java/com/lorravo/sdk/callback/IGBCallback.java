package com.lorravo.sdk.callback;

/**
 * Listener of GB SDK results.
 */
public interface IGBCallback {

    void onResponse(Result result);

    void onError(Exception e);
}
