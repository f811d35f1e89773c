package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.pub.gui.contactinvite.controller.SCContactInviteController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.ISelectContactsController;

/**
 * Picks address-book contacts and invites them; the controller sends the invitations when the
 * selection is committed.
 */
public class SCContactInviteFragment extends SCSelectContactsFragment {

	public static SCContactInviteFragment create(String selKey, int layout) {
		Bundle args = new Bundle();
		// SCSelectContactsFragment reads the selection key from this entry.
		args.putString("com.belmevia.sdk.sel_key_friends", selKey);
		if (layout != 0)
			args.putInt("com.belmevia.sdk.layout", layout);

		SCContactInviteFragment f = new SCContactInviteFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	protected ISelectContactsController onCreateController(View root, SCViewDescription viewDesc, String selKey) {
		return new SCContactInviteController(root, viewDesc, null, selKey);
	}
}
