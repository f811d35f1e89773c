package com.mobile.android.sdnd.samplevoip;

import android.os.Bundle;

import com.belmevia.sdk.pub.activities.SCBaseActivity;
import com.mobile.android.sdnd.samplelowlevel.LowLevelCallFragment;

/**
 * The screen after the doorbell's login: audio or video call to a typed or picked user.
 */
public class SimpleVoipMainActivity extends SCBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, LowLevelCallFragment.create()).commit();
	}
}
