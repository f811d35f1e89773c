/*
 * Hosts the incoming-call fragment. Fragment creation requires parcelled incoming-call data in the
 * intent and picks an audio or video layout unless the intent supplies one. The fragment registers
 * a communication object through its callback, and back presses go to that object first.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.fragments.SCIncomingCallFragment;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.gui.incomingcall.controller.IIncomingCallController;

/**
 * <p/>
 * Activity wrapping the {@link com.belmevia.sdk.pub.fragments.SCIncomingCallFragment}.
 */
public class SCIncomingCallFragmentActivity extends SCControlledFragmentActivity<IIncomingCallController> implements SCIncomingCallFragment.Callbacks {
	/**
	 * Set by the fragment's registration callback. It stays null until then, and while it is null
	 * back presses use the default handling.
	 */
	private IFragmentCommunication 	_fragmentCommunication;
	
	@Override
	protected Fragment onCreateFragment() {
		Ln.d("fc_tmp", "SCIncomingCallFragmentActivity.onCreate()");
		
		final SCIncomingCallData data = getIntent().getParcelableExtra("com.belmevia.sdk.incoming_call");
        if(data == null) {
            throw new IllegalStateException("IncomingCallData must not be null and must be passed by intent with key: ExtraData.IncomingCall.EXATR_DATA_INCOMING_CALL");
        }
        int layout = getLayoutFromIntent();
        // A result of 0 is replaced by the layout that getLayout chooses from the call type.
        layout = layout == 0 ? getLayout(data.isVideoCall) : layout;
        return SCIncomingCallFragment.create(data, layout);
	}
	
    protected int getLayout(boolean videoCall) {
        return videoCall ? R.layout.sc_call_in_video : R.layout.sc_call_in_audio;
    }

	@Override
	public void onRegisterIncomingCallCommunictation(IFragmentCommunication inCallCom) {
		_fragmentCommunication = inCallCom;
	}
	

	
    @Override
    public void onBackPressed() {
        if(_fragmentCommunication != null) {
            // The activity runs the default back handling only when the fragment reports that it
            // did not consume the press.
            if(!_fragmentCommunication.onBackPressed()) {
                super.onBackPressed();
            }
        }
        else {
            super.onBackPressed();
        }
    }
}
