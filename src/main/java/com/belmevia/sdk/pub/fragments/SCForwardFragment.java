/*
 * Edits call-forwarding settings. create parcels an SCCallForward into the arguments next to the
 * layout id. onControllerPreCreate reads it back and gives it to the controller through setData,
 * after the base class's own pre-create step. InputValidityChanged invalidates the options menu,
 * while every other event goes to the base class. This fragment inflates no menu of its own.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.forward.controller.IForwardController;
import com.belmevia.sdk.pub.gui.forward.controller.SCForwardController;

public class SCForwardFragment extends SCBaseFragment<IForwardController, SCForwardFragment.Callbacks> {
	
	public static interface Callbacks extends IFragmentCallbacks {
	}
	
	
	public static SCForwardFragment create(int layout, SCCallForward fwd){
		Bundle data = new Bundle();
		data.putInt("com.belmevia.sdk.layout", layout);
		// A null fwd is stored as null and reaches setData as null.
		data.putParcelable("com.belmevia.sdk.data_forward", fwd);

		SCForwardFragment result = new SCForwardFragment();
		result.setArguments(data);
		return result;
	}

	public SCForwardFragment() {
		super(Callbacks.class);
	}


	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_forward;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected IForwardController onCreateController(View view, SCViewDescription vd) {
		return new SCForwardController(view, vd);
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().forwardCalls();
	}
	
	@Override
	protected void onControllerPreCreate(IForwardController controller) {
		// The base class's pre-create step runs first, and only then are the forward settings set
		// on the controller.
		super.onControllerPreCreate(controller);
		
		Bundle args = getArguments();
		// The untyped Bundle.get needs this cast, so a value of another type under this key would
		// throw ClassCastException.
		SCCallForward fwd = (SCCallForward)args.get("com.belmevia.sdk.data_forward");
		Ln.d("fc_tmp", "SCForwardFragment.onControllerPreCreate() - callFoward: %s", fwd);
		controller.setData(fwd);
	}


	@Override
	public void onControllerEvent(SCBaseControllerEvent e) {
		Ln.d("fc_tmp", "SCForwardFragment.onControllerEvent() - event: %s", e.getEventType());
		switch (e.getEventType()) {
		case InputValidityChanged:
			// Makes the activity rebuild its options menu so that items depending on input
			// validity can be re-evaluated.
			getActivity().invalidateOptionsMenu();
			break;
		default:
			super.onControllerEvent(e);
			break;
		}
	}
}
