/*
 * Callback a FinishNotifyingThread calls once its work has ended, passing the thread that
 * finished.
 */
package com.belmevia.sdk.lib.events2;

public interface ThreadFinishListener {
	void onFinished(Thread sender);
}
