/*
 * Sets up the rich board-row controller for file entries by passing the File item type; everything
 * else is inherited.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemFileController extends SCBoardListItemRichController {

	public SCBoardListItemFileController(View view, SCViewDescription vd, SCBoardEventData data) {
		super(SCBoardListItemType.File, view, vd, data);
	}

}
