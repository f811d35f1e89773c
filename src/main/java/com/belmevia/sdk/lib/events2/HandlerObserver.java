/*
 * Observer base that forwards each update to onUpdate: directly on the notifying thread when no
 * Handler was given, or posted to the given Handler so it runs on that Handler's thread.
 */
package com.belmevia.sdk.lib.events2;

import android.os.Handler;

import java.util.Observable;
import java.util.Observer;

public abstract class HandlerObserver implements Observer {
	private final Handler _handler;

	public HandlerObserver() {
		this(null);
	}

	public HandlerObserver(Handler handler) {
		this._handler = handler;
	}

	public Handler getHandler() {
		return _handler;
	}

	@Override
	public final void update(final Observable observable, final Object data) {
		if (_handler == null) {
			onUpdate(observable, data);
		} else {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					onUpdate(observable, data);
				}
			});
		}
	}

	protected abstract void onUpdate(Observable observable, Object data);
}
