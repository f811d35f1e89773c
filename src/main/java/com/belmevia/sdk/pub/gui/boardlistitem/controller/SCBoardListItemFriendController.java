/*
 * Sets up the rich board-row controller for friend entries by passing the Friend item type;
 * everything else is inherited.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemFriendController extends SCBoardListItemRichController {

	public SCBoardListItemFriendController(View view, SCViewDescription vd, SCBoardEventData data) {
		super(SCBoardListItemType.Friend, view, vd, data);
	}

}
