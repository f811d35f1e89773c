/*
 * Unit of work whose run returns true on success; getResultCode gives detail about the outcome.
 */
package com.belmevia.sdk.lib.task;

public interface Task {
	boolean run();
	int getResultCode();
}
