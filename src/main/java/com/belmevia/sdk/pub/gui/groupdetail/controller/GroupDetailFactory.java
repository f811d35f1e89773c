/*
 * Builds the group detail screen for one SCFriendGroup. An inline factory creates
 * SCGroupDetailController with no result dispatcher, and the view description is groupDetail from
 * C2CallSdk.vd(). onInitController hands the stored group to the controller.
 */
package com.belmevia.sdk.pub.gui.groupdetail.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class GroupDetailFactory extends SCBaseFactory<IGroupDetailController> {
	/**
	 * Kept so each initialized controller receives the same group.
	 */
	private final SCFriendGroup _group;

	public GroupDetailFactory(SCFriendGroup group) {
		super(new IControllerFactory<IGroupDetailController>() {
			@Override
			public IGroupDetailController onCreateController(View contentView, SCViewDescription vd) {
				return new SCGroupDetailController(contentView, vd);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				// This screen is built without an activity result dispatcher.
				return null;
			}
		});
		_group = group;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().groupDetail();
	}

	@Override
	protected void onInitController(IGroupDetailController controller) {
		controller.setData(_group);
	}
}
