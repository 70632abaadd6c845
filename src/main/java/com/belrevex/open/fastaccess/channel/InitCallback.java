/*
 * Receives the outcome of the channel SDK's startup as a message.
 */
package com.belrevex.open.fastaccess.channel;

public interface InitCallback {
	void onInitSuccess(String paramString);

	void onInitFail(String paramString);
}
