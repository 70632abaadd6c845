package com.belrevex.open.fastaccess.channel.callback;

/**
 * Result of a special function, tagged with its code.
 */
public interface CommonCallback {
	void process(int specialFunctionCode, boolean result, Object... args);
}
