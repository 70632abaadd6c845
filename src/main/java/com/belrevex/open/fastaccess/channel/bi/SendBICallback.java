package com.belrevex.open.fastaccess.channel.bi;

public interface SendBICallback {
	/** The platform's reply, or the error message when it was not reached. */
	void onResult(String paramString);
}
