package com.meldalin.app.bluetooth;

public interface CloseLockListener {
	void closeSuccess(Object location, Object ridingSatate);
	void closeFailed();
}
