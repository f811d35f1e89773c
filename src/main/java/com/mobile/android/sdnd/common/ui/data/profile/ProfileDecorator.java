/*
 * Profile decorator that runs the base decoration and then fills the country field from the
 * profile data.
 */
package com.mobile.android.sdnd.common.ui.data.profile;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileController;
import com.belmevia.sdk.pub.gui.profile.decorator.SCProfileDecorator;

public class ProfileDecorator extends SCProfileDecorator {

	
	@Override
	public void decorate(IProfileController controller) {
		super.decorate(controller);
		onDecorateEditCountry(controller);
	}
	
	
	public void onDecorateEditCountry(IProfileController controller) {
		// The view holder, data and controller must all be non-null; otherwise only a warning is
		// logged and the field is left as it was.
		if (controller != null && controller.getViewHolder() != null && controller.getData() != null)
			setText(((ProfileViewHolder) controller.getViewHolder()).getItemEditCountry(),
				controller.getData().getCountry());
		else
		    Ln.w("c2app", "* * * Warning ProfileDecorator.onDecorateEditCountry() - invalid data");
	}
	
	
}
