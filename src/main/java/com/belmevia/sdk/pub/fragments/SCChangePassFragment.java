/*
 * Hosts the change-password screen and ties its Save menu item to the controller's input
 * validation. When the controller reports InputValidityChanged, the fragment invalidates the
 * options menu. The rebuild in onCreateOptionsMenu then asks the controller whether the input is
 * valid and enables or disables Save to match. Choosing Save calls the controller's save, and
 * every other event and menu item goes to the base class.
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
import com.belmevia.sdk.pub.gui.changepassword.controller.IChangePassController;
import com.belmevia.sdk.pub.gui.changepassword.controller.SCChangePassController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;

public class SCChangePassFragment extends SCBaseFragment<IChangePassController, SCChangePassFragment.Callbacks> {
	
	public static interface Callbacks extends IFragmentCallbacks{
	
	
	
	}
	
	public static SCChangePassFragment create(int layout){
		final Bundle args = new Bundle();
		args.putInt("com.belmevia.sdk.layout", layout);
		
		final SCChangePassFragment f = new SCChangePassFragment();
		f.setArguments(args);
		return f;
	}
	
	public SCChangePassFragment() {
		super(Callbacks.class);
	}
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_change_password;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected IChangePassController onCreateController(View view, SCViewDescription vd) {
		return new SCChangePassController(view, vd);
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().changePass();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The base class adds its items first, then this screen's menu is inflated on top.
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.sc_menu_changepass, menu);
		
		if(getController() != null){
			final boolean valid = getController().isInputValid();
			// Until a controller exists, the Save item keeps whatever enabled state the menu
			// resource defines.
			MenuItem mi = menu.findItem(R.id.menu_save);
			if(mi != null)
				mi.setEnabled(valid);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId() == R.id.menu_save){
			onMenuSaveClicked(item);
			return true;
		}
		else return super.onOptionsItemSelected(item);
	}
	
	protected void onMenuSaveClicked(MenuItem item){
		// Choosing Save before the controller is built does nothing.
		if(getController() == null)
			return;
		
		getController().save();
	}
	
	@Override
	public void onControllerEvent(SCBaseControllerEvent event){
		Ln.d("fc_tmp", "ChangePassFragment.onMediatorEvent() - event: %s", event.getEventType());
		// For example, valid input fires InputValidityChanged, the menu is invalidated,
		// onCreateOptionsMenu runs again, and menu_save becomes enabled.
		switch(event.getEventType()){
		case InputValidityChanged:
			getActivity().invalidateOptionsMenu();
			break;
		default:
			super.onControllerEvent(event);
		}
	}

}
