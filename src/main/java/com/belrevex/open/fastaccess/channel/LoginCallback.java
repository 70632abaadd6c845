/*
 * Receives channel logins, failures and logouts; the framework passes null extras.
 */
package com.belrevex.open.fastaccess.channel;

public interface LoginCallback {
	void onLoginSuccess(UserLoginResponse loginResult, Object paramT);

	void onLoginFailed(ReturnValue<?> rtEntity, Object paramT);

	void onLogout(Object paramT);
}
