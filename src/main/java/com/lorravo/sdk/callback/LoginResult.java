/*
 * Result that also carries a user id and name, which GamebossLoginActivity saves to the session
 * after a successful login.
 */
package com.lorravo.sdk.callback;

public class LoginResult extends Result {

    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
