/*
 * Adds no fields to Result; only its class name, shown by toString, sets it apart.
 */
package com.lorravo.sdk.callback;

public class InitResult extends Result {
}
