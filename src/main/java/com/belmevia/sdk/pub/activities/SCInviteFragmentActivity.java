/*
 * Hosts the invite fragment. It sets the standard fragment container as the content view and
 * creates the fragment from the intent's layout id and parcelled invitation.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.fragments.SCInviteFragment;
import com.belmevia.sdk.pub.gui.invite.controller.IInviteController;

/**
 * 
 * Activity class wrapping {@link SCInviteFragment}
 * 
 */
public class SCInviteFragmentActivity extends SCControlledFragmentActivity<IInviteController> implements SCInviteFragment.Callbacks {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_std_fragment_container);
	}

	@Override
	protected Fragment onCreateFragment() {
		// Unlike the reads through getExtras elsewhere, getIntExtra also works when the intent has
		// no extras bundle, defaulting the layout to 0. The invitation is null when absent.
		return SCInviteFragment.create(
				getIntent().getIntExtra("com.belmevia.sdk.layout", 0), 
				(SCInvitation)getIntent().getParcelableExtra("com.belmevia.sdk.data_invitation"));
	}

}
