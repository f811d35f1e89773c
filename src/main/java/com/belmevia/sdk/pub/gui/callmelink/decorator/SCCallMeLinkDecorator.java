/*
 * Fills the call-me-link view holder from the controller's SCCallMeLink data.
 */
package com.belmevia.sdk.pub.gui.callmelink.decorator;

import com.belmevia.sdk.pub.gui.callmelink.controller.ICallMeLinkController;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;

/**
 * Shows the link and whether it is active.
 */
public class SCCallMeLinkDecorator extends SCBaseDecorator<ICallMeLinkController> implements ICallMeLinkDecorator {

	@Override
	public void decorate(ICallMeLinkController controller) {
		// Nothing is drawn until a controller, its view holder and its data all exist, so
		// decorating before setData has no effect.
		if (controller == null || controller.getViewHolder() == null || controller.getData() == null) {
			return;
		}
		setText(controller.getViewHolder().getItemTextCallMeLink(), controller.getData().getLink());
		setChecked(controller.getViewHolder().getItemSwitchActivate(), controller.getData().isActive());
	}

}
