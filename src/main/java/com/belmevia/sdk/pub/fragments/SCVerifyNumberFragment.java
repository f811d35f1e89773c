/*
 * Hosts the phone-number verification screen. After the controller is built,
 * onControllerPostCreate fills in the number to verify and decides whether the PIN input is shown.
 * The number is taken from the saved preference, else from the stored profile's own number, else
 * from the device. If the verification facade returns verification data, the PIN field is shown
 * and focused; otherwise it is hidden.
 */
package com.belmevia.sdk.pub.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.facade.SCVerifyNumberFacade;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController;
import com.belmevia.sdk.pub.gui.verifynumber.controller.SCVerifyNumberController;

public class SCVerifyNumberFragment extends SCBaseFragment<IVerifyNumberController, SCVerifyNumberFragment.Callbacks> {
	public static interface Callbacks extends IFragmentCallbacks{
		
	}

	/**
	 * Stores the layout id, including 0, as the only argument; the screen needs no other data
	 * passed in.
	 */
	public static Fragment create(int layout) {
		Bundle args = new Bundle();
		args.putInt("com.belmevia.sdk.layout", layout);
		Fragment f = new SCVerifyNumberFragment();
		f.setArguments(args);
		return f;
	}

	public SCVerifyNumberFragment() {
		super(Callbacks.class);
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_verifynumber;
	}

	@Override
	protected IVerifyNumberController onCreateController(View v,
			SCViewDescription vd) {

		return new SCVerifyNumberController(v, vd);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().verifyNumber();
	}

	@Override
	protected void onControllerPostCreate(IVerifyNumberController controller) {
		Ln.d("fc_tmp", "VerifyNumberFragment.onMediatorPostCreate()");

		// Each later source is tried only while number is still null or empty. For example, with
		// no saved preference but a profile number set, the profile number is used and the device
		// is not asked.
		String number = PreferenceHelper.getStringPref(controller.getContext(), R.string.key_verifynumber_saved_number, null);
		if(StringExtra2.isEmpty(number)){
			SCProfile p = SCProfileHandler.instance().getProfile();
			// A missing profile leaves number empty, so the device lookup below still runs.
			if(p != null)
				number = p.getOwnNumber();
		}
		if(StringExtra2.isEmpty(number)){
			number = DeviceInfo.getPhoneNumber(controller.getContext());
		}

		Ln.d("fc_tmp", "VerifyNumberFragment.onMediatorPostCreate() - %s", number);
		// The number may still be null or empty here if all three sources gave nothing.
		controller.setNumber(number);

		final SCVerifyNumberFacade.VerificationData verData = SCVerifyNumberFacade.instance().getVerificationData(controller.getContext());
		final boolean showPinInput;
		if(verData != null){
			showPinInput = true;
			controller.setNumberOfSMS(verData.number);
			// set the focus to the pin code input
			EditText et = controller.getViewHolder().getItemEditPinCode();
			if (et != null)
				et.requestFocus();
		} else {
			showPinInput = false;
		}

		// Called on both branches, so the PIN input's visibility always follows whether
		// verification data was found.
		controller.onShowPinCodeInput(showPinInput);
	}
}
