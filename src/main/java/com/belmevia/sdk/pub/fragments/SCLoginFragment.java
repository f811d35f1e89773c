/*
 * Hosts the login screen using a login controller and the login view description; it sets no menu
 * and passes no arguments other than an optional layout.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.login.controller.ILoginController;
import com.belmevia.sdk.pub.gui.login.controller.SCLoginController;

public class SCLoginFragment extends SCBaseFragment<ILoginController, SCLoginFragment.Callbacks> {
    public interface Callbacks extends IFragmentCallbacks{

    }

	public static SCLoginFragment create(int layout) {
		Bundle args = new Bundle();
        // A zero layout is not stored, so create(0) produces an empty arguments bundle with no
        // layout key at all.
        if(layout != 0) {
		    args.putInt("com.belmevia.sdk.layout", layout);
        }
		SCLoginFragment f = new SCLoginFragment();
		f.setArguments(args);
		return f;
	}

    public SCLoginFragment() {
        super(Callbacks.class);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_login;
    }

	@Override
	protected ILoginController onCreateController(View root,
			SCViewDescription vd) {
		return new SCLoginController(root, vd);
	}

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().login();
    }

}
