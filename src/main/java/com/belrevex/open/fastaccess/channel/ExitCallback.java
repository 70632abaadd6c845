package com.belrevex.open.fastaccess.channel;

public interface ExitCallback {
	/** The channel has ended the game. */
	void onExitSuccess(String paramString);

	/** The channel leaves quitting to the game. */
	void onCustomExit(String paramString);
}
