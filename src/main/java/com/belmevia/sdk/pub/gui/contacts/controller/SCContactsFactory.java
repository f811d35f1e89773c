/*
 * Builds contacts screen controllers. An anonymous controller factory captures the given filter
 * provider and passes it into each SCContactsController. The screen's layout comes from the
 * contacts view description. DEFAULT_FILTER_PROVIDER can be passed when no filtering is wanted.
 */
package com.belmevia.sdk.pub.gui.contacts.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.util.IFilterProvider;

/**
 * Opens the address-book contacts screen in a popup.
 */
public class SCContactsFactory extends SCBaseFactory<IContactsController> {

	/**
	 * Adds no filter of its own: every contact is listed.
	 */
	public static final IFilterProvider<SCFriendData, String> DEFAULT_FILTER_PROVIDER = new IFilterProvider<SCFriendData, String>() {
		@Override
		public IBaseFilter<SCFriendData, String> onCreateFilter() {
			// Returns null rather than a filter object each time it is asked.
			return null;
		}
	};

	public SCContactsFactory(final IFilterProvider<SCFriendData, String> filterProvider) {
		super(new IControllerFactory<IContactsController>() {
			@Override
			public IContactsController onCreateController(View contentView, SCViewDescription vd) {
				return new SCContactsController(contentView, vd, filterProvider);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				// Returns no result dispatcher, so none is set up for this screen.
				return null;
			}
		});
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().contacts();
	}

	/**
	 * Nothing to set up after creation.
	 */
	@Override
	protected void onInitController(IContactsController controller) {
	}

}
