/*
 * Hosts a dial pad that can be prefilled with a number. create puts the number and layout into the
 * arguments. After the base class builds the controller, onControllerPostCreate reads the number
 * back and passes it to setNumber. The fragment uses NoCallbacks, so it reports nothing to a host.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.NoCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.dialpad.controller.IDialpadController;
import com.belmevia.sdk.pub.gui.dialpad.controller.SCDialpadController;

public class SCDialpadFragment extends SCBaseFragment<IDialpadController, NoCallbacks<IDialpadController>> {
	
	/**
	 * This is the argument key under which create() stores the number; the controller gets it once
	 * it is created.
	 */
	public static final String EXTRA_DATA_NUMBER = "fc_extra_data_number";

	public static SCDialpadFragment create(String num, int layout){
		Bundle data = new Bundle();
		// A null num is stored as null and later skipped, so the dial pad starts without a preset
		// number.
		data.putString(EXTRA_DATA_NUMBER, num);
		data.putInt("com.belmevia.sdk.layout", layout);
				

		SCDialpadFragment result = new SCDialpadFragment();
		result.setArguments(data);
		return result;
	}
	
	


	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_dialpad;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected IDialpadController onCreateController(View view, SCViewDescription vd) {
		return new SCDialpadController(view, vd);
	}

	@Override
	protected void onControllerPostCreate(IDialpadController controller) {
		// This runs after the controller exists, so setNumber acts on a built controller. When no
		// number was stored, the controller keeps its own initial state.
		final String number = getArguments().getString(EXTRA_DATA_NUMBER);
		if(number != null)
			controller.setNumber(number);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().dialpad();
	}


}
