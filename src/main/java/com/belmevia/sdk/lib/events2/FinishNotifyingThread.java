/*
 * Thread base whose run() calls internalRun and then, even when that throws, reports itself once
 * to the finish listener and drops the listener.
 */
package com.belmevia.sdk.lib.events2;

public abstract class FinishNotifyingThread extends Thread {
	
	private Thread _source;
	private ThreadFinishListener _listener;
	
	public FinishNotifyingThread() {}
	public FinishNotifyingThread(ThreadFinishListener listener) {
		_source = this;
		_listener = listener;
	}
	
	public void setFinishListener(ThreadFinishListener listener) {
		_listener = listener;
	}

	@Override
	public void run() {
		try {
			internalRun();
		} finally {
			if(_listener != null) {
				_listener.onFinished(_source);
				// Cleared after the call, so running run() again does not notify a second time.
				_listener = null;
			}
		}
	}
	
	
	protected abstract void internalRun(); 

}
