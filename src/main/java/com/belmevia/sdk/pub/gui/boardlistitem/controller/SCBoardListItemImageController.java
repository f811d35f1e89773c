/*
 * Sets up the rich board-row controller for image entries by passing the Image item type;
 * everything else is inherited.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemImageController extends SCBoardListItemRichController {

	public SCBoardListItemImageController(View view, SCViewDescription vd, SCBoardEventData data) {
		super(SCBoardListItemType.Image, view, vd, data);
	}

}
