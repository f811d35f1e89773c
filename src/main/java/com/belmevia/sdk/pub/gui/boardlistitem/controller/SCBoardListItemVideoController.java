/*
 * Sets up the rich board-row controller for video entries by passing the Video item type;
 * everything else is inherited.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemVideoController extends SCBoardListItemRichController {

	public SCBoardListItemVideoController(View view, SCViewDescription vd, SCBoardEventData data) {
		super(SCBoardListItemType.Video, view, vd, data);
	}

}
