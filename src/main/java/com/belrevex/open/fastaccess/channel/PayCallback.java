/*
 * Receives a payment's outcome from the channel as a message string.
 */
package com.belrevex.open.fastaccess.channel;

public interface PayCallback {
	void onSuccess(String paramString);

	void onFail(String paramString);
}
