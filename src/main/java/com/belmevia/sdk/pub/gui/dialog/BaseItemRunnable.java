package com.belmevia.sdk.pub.gui.dialog;

import android.app.Activity;
import android.content.Intent;

import com.belmevia.sdk.pub.gui.core.controller.IController;

/**
 * Runnable for a choice dialog item that acts on the controller which opened the dialog.
 */
public abstract class BaseItemRunnable<C extends IController<?>> implements Runnable {
	private final C _controller;

	public BaseItemRunnable(C controller) {
		_controller = controller;
	}

	public C getController() {
		return _controller;
	}

	public Activity getContext() {
		return _controller.getContext();
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		_controller.startActivityForResult(intent, requestCode);
	}
}
