package com.mobile.android.sdnd.common.ui.data.profile;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileController;
import com.belmevia.sdk.pub.gui.profile.decorator.SCProfileDecorator;

public class ProfileDecorator extends SCProfileDecorator {

	
	@Override
	public void decorate(IProfileController m) {
		super.decorate(m);
		onDecorateEditCountry(m);
	}
	
	
	public void onDecorateEditCountry(IProfileController m) {
		if (m != null && m.getViewHolder() != null && m.getData() != null)
			setText(((ProfileViewHolder) m.getViewHolder()).getItemEditCountry(),
				m.getData().getCountry());
		else
		    Ln.w("c2app", "* * * Warning ProfileDecorator.onDecorateEditCountry() - invalid data");
	}
	
	
}
