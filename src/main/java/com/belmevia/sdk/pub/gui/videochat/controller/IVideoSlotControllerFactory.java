/*
 * Creates one video slot's controller from the slot type and the slot's root view.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.View;

public interface IVideoSlotControllerFactory {
	IVideoSlotController create(SCVideoSlotType type, View root);
}
