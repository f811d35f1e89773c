/*
 * Hosts the pick-number fragment, built from the intent extras, and subscribes to the core
 * facade's events for the activity's lifetime. When a pick-number event arrives, the activity
 * finishes.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCPickNumberEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.fragments.SCPickNumberFragment;
import com.belmevia.sdk.pub.gui.picknumber.controller.IPickNumberController;

public class SCPickNumberActivity extends SCControlledFragmentActivity<IPickNumberController> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SCCoreFacade.instance().subscribe(this);
	}
	
	@Override
	protected void onDestroy() {
		// Unsubscribing here balances the subscribe in onCreate, so the facade stops calling back
		// an activity that is being destroyed.
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}
	
	@Override
	protected Fragment onCreateFragment() {
		final Bundle data = getIntent().getExtras();
		return SCPickNumberFragment.create(data);
	}
	
	@SCEventCallback
	private void onEvent(SCPickNumberEvent evt) {
		Ln.d("fc_tmp", "SCPickNumberActivity.onEvent() - evt: %s", evt);
		// Any pick-number event closes the activity, and its contents are only logged.
		finish();
	}


}
