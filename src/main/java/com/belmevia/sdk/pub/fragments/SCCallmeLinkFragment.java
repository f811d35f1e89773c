/*
 * Shows a call-me link screen, gated on the affiliate manager allowing the call-me-link feature.
 * create returns null when the feature is unavailable, so callers must check its result. onCreate
 * checks the feature again and finishes the host activity if it is missing. The link data travels
 * as a Parcelable in the arguments, is read in onCreate, and is handed to the controller after it
 * is built, followed by a menu refresh. NoCallbacks stands in as the callback type.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.AppUse;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.NoCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.callmelink.controller.ICallMeLinkController;
import com.belmevia.sdk.pub.gui.callmelink.controller.SCCallMeLinkController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallmeLinkFragment extends SCBaseFragment<ICallMeLinkController, NoCallbacks<ICallMeLinkController>>{
	/**
	 * Link data read from the arguments in onCreate, and null if create was given null.
	 */
	private SCCallMeLink _data;
	
	public static SCCallmeLinkFragment create(int layout, SCCallMeLink data){
		Ln.d("fc_tmp", "SCCallmeLinkFragment.create() - callmeLink: %s", data);
		final AffiliateManager aff = AffiliateManager.instance();
		// When the feature is not allowed, null comes back here instead of a fragment.
		if(!aff.ensureFeature(AppUse.USE_CALLMELINK)){
			return null;
		}
		final Bundle args = new Bundle();
		args.putParcelable("com.belmevia.sdk.callme_link", data);
		args.putInt("com.belmevia.sdk.layout", layout);
		
		final SCCallmeLinkFragment f = new SCCallmeLinkFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_callmelink;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AffiliateManager aff = AffiliateManager.instance();
		if(!aff.ensureFeature(AppUse.USE_CALLMELINK)){
			// Finishing the activity does not end this method, so the data below is still read.
			getActivity().finish();
		}
		
		// This requires the bundle from create, since getArguments() is used without a null check.
		_data = getArguments().getParcelable("com.belmevia.sdk.callme_link");
		
		
	}


	@Override
	protected ICallMeLinkController onCreateController(View view, SCViewDescription vd) {
		return new SCCallMeLinkController(view, vd);
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().callMeLink();
	}
	
	@Override
	protected void onControllerPostCreate(ICallMeLinkController ctrl) {
		super.onControllerPostCreate(ctrl);
		ctrl.setData(_data);
		// The options menu is rebuilt only after the controller has received its data.
		getActivity().invalidateOptionsMenu();
	}

}
