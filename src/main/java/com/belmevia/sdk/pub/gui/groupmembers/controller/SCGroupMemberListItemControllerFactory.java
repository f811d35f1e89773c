/*
 * Creates group member row controllers for SCFriendData, with groupMemberListItem as the default
 * view description. The factory's request listener is passed to each controller it creates.
 */
package com.belmevia.sdk.pub.gui.groupmembers.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCGroupMemberListItemControllerFactory extends SCBaseListItemControllerFactory<SCFriendData, IGroupMemberListItemController>
	implements IGroupMemberListItemControllerFactory {

	public SCGroupMemberListItemControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	public SCViewDescription getDefaultViewDescription() {
		return C2CallSdk.vd().groupMemberListItem();
	}

	@Override
	public IGroupMemberListItemController onCreateController(View view, SCViewDescription vd, SCFriendData data) {
		IGroupMemberListItemController result = new SCGroupMemberListItemController(view, vd, data);
		// Each new controller gets the listener the factory holds at the moment the controller is
		// created.
		result.setRequestListener(getRequestListener());
		return result;
	}
}
