/*
 * Supplies the address-book selection screen. An anonymous controller factory creates an
 * SCSelectContactsController from the filter provider and key pair given here. The view
 * description comes from C2CallSdk.vd().selectContacts().
 */
package com.belmevia.sdk.pub.gui.selectcontacts.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectContactsFactory extends SCBaseFactory<ISelectContactsController> {

	/**
	 * Both parameters are final so the anonymous factory below can capture them and use them on
	 * every onCreateController call.
	 */
	public SCSelectContactsFactory(final IFilterProvider<SCFriendData, String> filterProvider, final StringPair selection) {
		super(new IControllerFactory<ISelectContactsController>() {
			@Override
			public ISelectContactsController onCreateController(View contentView, SCViewDescription vd) {
				return new SCSelectContactsController(contentView, vd, filterProvider, selection);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				// No result dispatcher is offered for this screen.
				return null;
			}
		});
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().selectContacts();
	}

	/**
	 * No extra setup is done; the controller gets all its state through its constructor.
	 */
	@Override
	protected void onInitController(ISelectContactsController controller) {
	}
}
