/*
 * Dialpad activity that fills its screen with a DialpadFragment built with the sc_dialpad layout.
 */
package com.mobile.android.sdnd.sampledialpad;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.SCDialpadFragmentActivity;
import com.mobile.android.sdnd.R;

public class DialpadActivity extends SCDialpadFragmentActivity {

		@Override
	    protected Fragment onCreateFragment() {
			return DialpadFragment.create(R.layout.sc_dialpad);
		}	
	
}
