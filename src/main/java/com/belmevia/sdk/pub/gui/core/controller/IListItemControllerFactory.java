/*
 * Creates a row controller for one item from its view, description and data, and also gives the
 * result dispatcher.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;

public interface IListItemControllerFactory<T, M> {
	M onCreateController(View view, SCViewDescription vd, T data);
	SCActivityResultDispatcher getResultDispatcher();
}
