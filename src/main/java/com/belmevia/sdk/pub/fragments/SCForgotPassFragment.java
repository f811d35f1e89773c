/*
 * Password-recovery screen whose save menu item submits the form and is enabled only while the
 * controller reports valid input. When the controller emits InputValidityChanged, the fragment
 * invalidates the options menu. The rebuild calls onCreateOptionsMenu again, which re-reads
 * isInputValid and sets the save item's enabled state. Pressing save calls submit on the
 * controller; other items and events go to the base class.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.forgotpassword.controller.IForgotPassController;
import com.belmevia.sdk.pub.gui.forgotpassword.controller.SCForgotPassController;

public class SCForgotPassFragment extends SCBaseFragment<IForgotPassController, SCForgotPassFragment.Callbacks> {
	
	public static interface Callbacks extends IFragmentCallbacks {
		
	}
	
	public SCForgotPassFragment() {
		super(Callbacks.class);
	}

	public static SCForgotPassFragment create(int layout){
		Bundle data = new Bundle();
		data.putInt("com.belmevia.sdk.layout", layout);

		SCForgotPassFragment result = new SCForgotPassFragment();
		result.setArguments(data);
		return result;
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_forgot_password;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
	}

	@Override
	protected IForgotPassController onCreateController(View view, SCViewDescription vd) {
		return new SCForgotPassController(view, vd);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().forgotPass();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.sc_menu_forgot_pass, menu);
		// Before the controller exists, the save item keeps whatever enabled state the menu
		// resource gives it.
		if(getController() != null){
			boolean enabled = getController().isInputValid();
			
			MenuItem mi = menu.findItem(R.id.menu_save);
			// findItem returns null when the inflated menu has no such item, so the check avoids a
			// NullPointerException.
			if(mi != null)
				mi.setEnabled(enabled);
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		// Only the save item is consumed here; any other item is left to the base class.
		if(id == R.id.menu_save){
			onMenuSaveClicked(item);
			result = true;
		}
		
		else {
			result = super.onOptionsItemSelected(item);
		}
			
		return result;
	}

	protected void onMenuSaveClicked(MenuItem item){
		// A save press that arrives while there is no controller is ignored.
		if(getController() != null){
			getController().submit();
		}
			
	}
	
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "SCForgotPassFragment.onMediatorEvent() - event: %s", event.getEventType());
		switch (event.getEventType()) {
		case InputValidityChanged:
			// invalidateOptionsMenu makes the activity rebuild its menu, which re-runs
			// onCreateOptionsMenu and refreshes the save item's enabled state.
			getActivity().invalidateOptionsMenu();
			break;
		default:
			super.onControllerEvent(event);
			break;
		}
	}
}
