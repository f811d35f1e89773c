/*
 * Dialpad controller whose second extra button opens the offerwall screen.
 */
package com.mobile.android.sdnd.sampledialpad;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.dialpad.controller.SCDialpadController;
import com.mobile.android.sdnd.R;

public class DialpadController extends SCDialpadController{

	public DialpadController(View view,
			SCViewDescription viewDescription) {
		super(view, viewDescription);
	}

	@Override
	public void onExtraButton2Click(View v)
	{
		// Opens the offerwall with the sc_offerwall layout as a new activity, passing null as the
		// second argument.
		C2CallSdk.startControl().openOfferwall(getContext(), null,  R.layout.sc_offerwall, StartType.Activity);
	}	
	
	
	
	
	

}
