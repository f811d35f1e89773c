/*
 * Creates the default controller for a slot type; every type gets the same shared video-slot
 * description unless a subclass overrides onCreateViewDescription.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCVideoSlotControllerFactory implements IVideoSlotControllerFactory {

	@Override
	public IVideoSlotController create(SCVideoSlotType type, View root) {
		return new SCVideoSlotController(type, root, onCreateViewDescription(type));
	}

	protected SCViewDescription onCreateViewDescription(SCVideoSlotType type){
		return C2CallSdk.vd().videoSlot();
	}

}
