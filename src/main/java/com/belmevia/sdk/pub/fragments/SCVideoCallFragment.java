/*
 * Hosts the video call screen. create stores a layout id in the arguments, and this class's
 * overrides of the base hooks supply the default layout, an SCVideoCallController bound to the
 * root view, and the view description from the SDK's videoCall entry. The fragment has no fields
 * of its own, so any call state lives outside it.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallController;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallController;

public class SCVideoCallFragment extends SCBaseFragment<IVideoCallController, SCVideoCallFragment.Callbacks> {

	public static interface Callbacks extends IFragmentCallbacks{
		
	}
	
	/**
	 * Stores the layout id, including 0, as the only argument.
	 */
	public static SCVideoCallFragment create(int layout){
		Bundle args = new Bundle();
		args.putInt("com.belmevia.sdk.layout", layout);
		SCVideoCallFragment f = new SCVideoCallFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_videocall;
	}

	public SCVideoCallFragment() {
		super(Callbacks.class);
	}

	@Override
	protected IVideoCallController onCreateController(View root,
			SCViewDescription viewDesc) {
		// Takes no data from the arguments, so the controller depends only on the root view and
		// its description.
		return new SCVideoCallController(root, viewDesc);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().videoCall();
	}


}
