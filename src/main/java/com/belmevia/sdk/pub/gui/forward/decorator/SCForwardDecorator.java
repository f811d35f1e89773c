/*
 * Fills a call-forwarding item's views from its controller's data. The phone number field gets the
 * forward-to number, and the on/off switch reflects whether forwarding is enabled. decorate runs
 * both steps only when both the controller and its view holder exist.
 */
package com.belmevia.sdk.pub.gui.forward.decorator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.forward.controller.IForwardController;

public class SCForwardDecorator extends SCBaseDecorator<IForwardController> 
	implements IForwardDecorator {

	@Override
	public void decorate(IForwardController controller) {
		Ln.d("fc_tmp", "SCForwardController.decorate() - %s", controller != null ? controller.getData() : null);
		if(controller != null && controller.getViewHolder() != null){
			onDecorateNumber(controller);
			onDecorateSwitch(controller);
		}
	}

	@Override
	public void onDecorateNumber(IForwardController controller) {
		// With no data the field is set to an empty string rather than left as it was.
		final String forwardTo = controller.getData() != null ? controller.getData().getForwardTo() : ""; 
		setText(controller.getViewHolder().getItemEditPhoneNumber(), forwardTo);
	}

	@Override
	public void onDecorateSwitch(IForwardController controller) {
		if(controller.getViewHolder().getItemSwtichOnOff() != null){
			// The switch is checked only when data exists, the forward-to number is not null or
			// empty after StringExtra.toNiceString, and isEnableForward returns true. For example,
			// an empty number with forwarding enabled gives false.
			final boolean checked = controller.getData() != null ? 
					(StringExtra.isNullOrEmpty(StringExtra.toNiceString(controller.getData().getForwardTo())) ? 
							false : controller.getData().isEnableForward()) : false;
			setChecked(controller.getViewHolder().getItemSwtichOnOff(), checked);
		}
	}

	
}
