/*
 * The game fills this before FastSdk.pay, and saveCallbackInfo copies all five fields into the
 * platform order body. Strings left unset stay null, and amount defaults to 0.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * One purchase as the game asks for it. The amount is in hundredths of the currency unit.
 */
public class PayParams {
	private String itemId;
	private String itemName;
	/**
	 * Counted in hundredths, so 6.00 in the currency is 600.
	 */
	private int amount;
	private String callbackInfo;
	/**
	 * Final and created empty, so getExtendParams never returns null; adding an existing key
	 * replaces its value.
	 */
	private final Map<String, String> extendParams = new HashMap<String, String>();

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}

	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}

	/**
	 * Returns the live map, so the caller's changes show up in this object.
	 */
	public Map<String, String> getExtendParams() {
		return extendParams;
	}

	public void addExtendParam(String key, String value) {
		extendParams.put(key, value);
	}
}
