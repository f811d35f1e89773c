/*
 * Creates a controller for each friend list row and gives every new SCFriendListItemController the
 * factory's request listener. As a result, row events such as opening a board or a detail screen
 * all reach that one listener. The single-argument constructor passes a null listener, so
 * controllers made by it deliver no such events.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCFriendListItemControllerFactory extends
		SCBaseListItemControllerFactory<SCFriendData, IFriendListItemController> implements IFriendListItemControllerFactory{

	/******************************************************************************
	 * Constructors
	 ******************************************************************************/
	public SCFriendListItemControllerFactory(
			SCActivityResultDispatcher activityResultDispatcher) {
		this(activityResultDispatcher, null);
	}

	public SCFriendListItemControllerFactory(
			SCActivityResultDispatcher activityResultDispatcher,
			IControllerRequestListener requestListener) {
		super(activityResultDispatcher, requestListener);
	}
	
	/******************************************************************************
	 * Overrides: SCBaseListItemControllerFactory
	 ******************************************************************************/

	@Override
	public IFriendListItemController onCreateController(View view,
			SCViewDescription vd, SCFriendData data) {
		IFriendListItemController result = new SCFriendListItemController(view, vd, data);
		// The listener is set after construction because the controller's constructor takes none.
		// Without it, showBoard and the detail event methods skip sending.
		result.setRequestListener(getRequestListener());
		return result;
	}


}
