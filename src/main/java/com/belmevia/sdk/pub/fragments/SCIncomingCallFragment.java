/*
 * Hosts the incoming-call screen and also acts as the communication channel that the host activity
 * talks to. create stores the call data and layout in the arguments. The constructor passes the
 * Callbacks type to the base class. onCreateCommunication returns this fragment, and
 * onBindCommunication gives it to the host through onRegisterIncomingCallCommunictation. Whether a
 * back press is consumed is decided by the controller.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.incomingcall.controller.IIncomingCallController;
import com.belmevia.sdk.pub.gui.incomingcall.controller.SCIncomingCallController;

public class SCIncomingCallFragment extends SCBaseFragment<IIncomingCallController, SCIncomingCallFragment.Callbacks>
	 implements IFragmentCommunication {

    /**
     * Contract the host implements; the host receives this fragment as its IFragmentCommunication
     * object.
     */
    public interface Callbacks extends IFragmentCallbacks{
        void onRegisterIncomingCallCommunictation(IFragmentCommunication ic);
    }
	public static SCIncomingCallFragment create(SCIncomingCallData data, int layout) {
		
		Ln.d("fc_tmp", "SCIncomingCallFragment.onCreate() - %s", data);

        Bundle args = new Bundle();
        args.putParcelable("com.belmevia.sdk.incoming_call", data);
        args.putInt("com.belmevia.sdk.layout", layout);
        SCIncomingCallFragment f = new SCIncomingCallFragment();
        f.setArguments(args);
        return f;
	}

    public SCIncomingCallFragment() {
        super(Callbacks.class);
    }
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_call_in_audio;
	}


	@Override
	protected IIncomingCallController onCreateController(View root, SCViewDescription vd) {		
		return new SCIncomingCallController(root, vd);
	}

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().incomingCall();
    }

	@Override
	public boolean onBackPressed() {
		// Returns the controller's answer on whether it consumed the back press, so a controller
		// must already exist.
		return getController().onBackPressed();
	}

    @Override
    protected IFragmentCommunication onCreateCommunication() {
        return this;
    }

    @Override
    protected void onBindCommunication(Callbacks callbacks) {
        // The fragment registers itself, the same object onCreateCommunication returns.
        callbacks.onRegisterIncomingCallCommunictation(this);
    }
}
