/*
 * Sets up the rich board-row controller for audio entries by passing the Audio item type;
 * everything else is inherited.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemAudioController extends SCBoardListItemRichController {

	public SCBoardListItemAudioController(View view, SCViewDescription vd, SCBoardEventData data) {
		super(SCBoardListItemType.Audio, view, vd, data);
	}

}
