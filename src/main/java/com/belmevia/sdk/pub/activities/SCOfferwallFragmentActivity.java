/*
 * Hosts the offerwall fragment and hands it the intent extras as its arguments. The activity
 * ignores controller events and asks the core facade to update the credit every time it resumes.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.fragments.SCOfferwallFragment;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.offerwall.controller.IOfferwallController;

public class SCOfferwallFragmentActivity extends SCControlledFragmentActivity<IOfferwallController> implements SCOfferwallFragment.Callbacks {
	
	
	@Override
	protected Fragment onCreateFragment() {
		// The intent's extras, with the layout, become the fragment's arguments.
		final Fragment fragment = SCOfferwallFragment.create();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent evt) {
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Ln.d("fc_tmp", "SCOfferwallFragmentActivity.onResume()");
		// This runs on every resume, including the first one, so the credit is refreshed each time
		// the screen returns to the foreground.
		SCCoreFacade.instance().updateCredit();
	}

}
