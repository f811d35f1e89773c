package com.belmevia.sdk.lib.util.common;

import com.belmevia.sdk.lib.contact2.WakeLockManager;

/**
 * Keeps the device awake while a push is handled (WakeLockManager's locks).
 */
public class WakeupManager {

	/** How long the screen is switched on by wakeUp. */
	private static final long WAKEUP_MILLIS = 10000;

	private static final WakeupManager __instance = new WakeupManager();

	public static WakeupManager instance() {
		return __instance;
	}

	/**
	 * Switches the screen on for a short time.
	 */
	public void wakeUp() {
		WakeLockManager.getInstance().acquireFullWakeLock(WAKEUP_MILLIS);
	}

	/**
	 * Keeps the CPU running for timeout ms.
	 */
	public void acquireWakeLock(long timeout) {
		WakeLockManager.getInstance().acquirePartialWakeLock(timeout);
	}

	/**
	 * Keeps the CPU and the wifi running for timeout ms.
	 */
	public void keepAwake(long timeout) {
		WakeLockManager.getInstance().acquireWifiLock();
		WakeLockManager.getInstance().acquirePartialWakeLock(timeout);
	}

	public void releaseWakeLock() {
		WakeLockManager.getInstance().releasePartialWakeLock();
		WakeLockManager.getInstance().releaseWifiLock();
	}
}
