/*
 * Callback pair: success with two untyped values, or failure without arguments.
 */
package com.meldalin.app.bluetooth;

public interface CloseLockListener {
	void closeSuccess(Object electric, Object restoreTenantIds);
	void closeFailed();
}
