package com.belrevex.open.fastaccess.channel;

/**
 * A failed result handed to the game: a code and the message from the SDK or the platform.
 */
public class ReturnValue<T> {
	private final int code;
	private final String msg;
	private T data;

	public ReturnValue(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
