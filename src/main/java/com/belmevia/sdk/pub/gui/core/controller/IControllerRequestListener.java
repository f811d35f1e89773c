/*
 * Receives the events a controller reports, one event per call.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;

public interface IControllerRequestListener {
	void onControllerEvent(SCBaseControllerEvent event);
}
