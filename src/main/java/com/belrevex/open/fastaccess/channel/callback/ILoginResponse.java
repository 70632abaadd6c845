package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;

/**
 * The FastSdk platform's answer to a channel login check.
 */
public interface ILoginResponse {
	void success(UserLoginResponse userLoginResponse);

	void fail(String msg);
}
