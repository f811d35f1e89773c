/*
 * Each controller gets list rows described by C2CallSdk.vd().boardListItem() and built by an
 * SCBoardListItemControllerFactory. The user id kept here is applied afterwards, in
 * onInitController.
 */
package com.belmevia.sdk.pub.gui.board.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Opens the board of one user (or of all users for a null id) in a popup.
 */
public class SCBoardFactory extends SCBaseFactory<IBoardController> {

	private final String _userid;

	public SCBoardFactory(String userid) {
		super(new IControllerFactory<IBoardController>() {
			@Override
			public IBoardController onCreateController(View contentView, SCViewDescription vd) {
				return new SCBoardController(contentView, vd, C2CallSdk.vd().boardListItem(), new SCBoardListItemControllerFactory(null), null);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				// Supplies no dispatcher, since this popup handles no activity results.
				return null;
			}
		});
		_userid = userid;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().board();
	}

	@Override
	protected void onInitController(IBoardController controller) {
		// Applies the stored id as given; null is passed through unchanged.
		controller.setUserId(_userid);
	}

}
