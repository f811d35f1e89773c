/*
 * Shows the call bar for one id passed in the arguments and registers the fragment itself with the
 * host activity as its communication object. create stores the id under the data id key along with
 * the layout. onCreateController reads the id straight from the arguments whenever it builds a
 * controller, so no field holds it. onControllerPostCreate is overridden with an empty body, so
 * the base class version of that hook never runs for this fragment.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.callbar.controller.ICallbarController;
import com.belmevia.sdk.pub.gui.callbar.controller.SCCallbarController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * This fragment represents the callbar.
 * 
 * Controlled by {@link ICallbarController}
 * 
 */
public class SCCallbarFragment 
extends SCBaseFragment<ICallbarController, SCCallbarFragment.Callbacks> implements IFragmentCommunication
{
	public static interface Callbacks extends IFragmentCallbacks{
		public void onRegisterCallbarCommunictation(IFragmentCommunication comm);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The id is stored as given, including null, and reaches the controller unchanged.
	 */
	public static SCCallbarFragment create(String id, int layout){
		final Bundle args = new Bundle();
		args.putString("com.belmevia.sdk.data_id", id);
		args.putInt("com.belmevia.sdk.layout", layout);
		
		final SCCallbarFragment f = new SCCallbarFragment();
		
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Constructor to also setup the class name for the callback interface
	 */
	public SCCallbarFragment(){
		super(Callbacks.class);
	}
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_callbar;
	}

	@Override
	protected ICallbarController onCreateController(View view, SCViewDescription vd) {
		// This requires arguments from create, because it calls getString on getArguments()
		// directly.
		final String userid = getArguments().getString("com.belmevia.sdk.data_id");
		return new SCCallbarController(view, vd, userid);
	}
	
	/**
	 * Left empty and does not call super, so the base post-create behaviour is skipped.
	 */
	@Override
	protected void onControllerPostCreate(ICallbarController ctrl){
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().callbar();
	}
	
	@Override
	protected IFragmentCommunication onCreateCommunication() {
		// Returns the fragment itself, and that same object is what onBindCommunication registers
		// with the activity.
		return this;
	}
	
	@Override
	protected void onBindCommunication(Callbacks callbacks) {
		callbacks.onRegisterCallbarCommunictation(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
