package com.mobile.android.sdnd.samplechat.chathistory;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemTextController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * A row of the chat history: the SDK's text item.
 */
public class ChatHistoryItemController extends SCBoardListItemTextController {
	public ChatHistoryItemController(View view, SCViewDescription vd, SCBoardEventData data) {
		super(view, vd, data);
	}
}
