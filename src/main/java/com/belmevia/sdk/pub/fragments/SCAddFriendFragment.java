/*
 * Supplies the add-friend screen by filling in the hooks of SCBaseFragment: a default layout, the
 * add-friend view description taken from the SDK singleton, and an SCAddFriendController built
 * from the view and that description. The static create method is the intended entry point,
 * storing the chosen layout id in the argument bundle.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.addfriend.controller.IAddFriendController;
import com.belmevia.sdk.pub.gui.addfriend.controller.SCAddFriendController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Fragment for displaying add friend view;
 * 
 * Controlled by {@link IAddFriendController}
 * 
 */
public class SCAddFriendFragment 
extends SCBaseFragment<IAddFriendController, SCAddFriendFragment.Callbacks>
{
	/**
	 * Callback interface implemented by the parental activity.
	 * 
	 *
	 */
	public static interface Callbacks extends IFragmentCallbacks {
		
	}
	
	/**
	 * The layout id goes into the argument bundle rather than a field because Android recreates
	 * fragments through the public no-argument constructor and restores only the arguments.
	 */
	public static SCAddFriendFragment create(int layout){
		final Bundle args = new Bundle();
		args.putInt("com.belmevia.sdk.layout", layout);
		
		final SCAddFriendFragment f = new SCAddFriendFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Constructor 
	 */
	public SCAddFriendFragment(){
		// Gives the base class the Callbacks type that, per the interface's own doc, the parent
		// activity implements.
		super(Callbacks.class);
	}
	
	@Override
	protected int getDefaultLayout(){
		return R.layout.sc_addfriend;
	}

	@Override
	protected IAddFriendController onCreateController(View view, SCViewDescription vd) {
		return new SCAddFriendController(view, vd);
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription(){
		// Fetched from the SDK singleton each time the base class asks, so the add-friend view
		// description is never cached in this fragment.
		return C2CallSdk.instance().getVD().addFriend();
	}
	
	
}
