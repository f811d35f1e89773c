/*
 * Builds the invite screen: an inline factory creates SCInviteController with the given result
 * dispatcher. The view description is invite from C2CallSdk.vd(), and the SCInvitation given at
 * construction is set on each controller during initialization.
 */
package com.belmevia.sdk.pub.gui.invite.controller;

import android.view.View;

import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCInviteFactory extends SCBaseFactory<IInviteController> {
	private final SCInvitation _data;

	/**
	 * resultDispatcher is final so the anonymous factory can capture it. data is stored only after
	 * super() returns, because fields cannot be assigned before it.
	 */
	public SCInviteFactory(final SCActivityResultDispatcher resultDispatcher, SCInvitation data) {
		super(new IControllerFactory<IInviteController>() {
			@Override
			public IInviteController onCreateController(View contentView, SCViewDescription vd) {
				return new SCInviteController(contentView, vd);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				return resultDispatcher;
			}
		});
		_data = data;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().invite();
	}

	@Override
	protected void onInitController(IInviteController controller) {
		controller.setData(_data);
	}
}
