/*
 * Base for tasks that only supply run; the result code stays 0 unless a subclass overrides it.
 */
package com.belmevia.sdk.lib.task;

public abstract class AbstractTask implements Task {

	@Override
	public abstract boolean run(); 

	@Override
	public int getResultCode() {
		return 0;
	}
	
}
