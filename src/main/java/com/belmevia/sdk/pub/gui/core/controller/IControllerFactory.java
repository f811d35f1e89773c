/*
 * Creates a screen's controller from its content view and view description, and supplies that
 * screen's result dispatcher.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;

public interface IControllerFactory<T> {
	T onCreateController(View contentView, SCViewDescription viewDescription);
	SCActivityResultDispatcher getResultDispatcher();
}
