/*
 * Creates the controllers for chat history list rows. onCreateController looks up the row type
 * from the event data's manager and passes it to create. create rejects any null argument and then
 * maps every type to a ChatHistoryItemController through the overridable
 * onCreateChatItemController.
 */
package com.mobile.android.sdnd.samplechat.chathistory;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemTextController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemType;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class ChatHistoryListItemControllerFactory extends
		SCBoardListItemControllerFactory 
{

	public ChatHistoryListItemControllerFactory(
			SCActivityResultDispatcher resultDispatcher) 
	{
		super(resultDispatcher);
	}

	@Override
	public IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder> create(
			SCBoardListItemType type, View v, SCViewDescription vd,
			SCBoardEventData data) {
		// Any null argument fails with IllegalArgumentException before a controller is built.
		if(type == null || v==null || vd == null || data == null)
			throw new IllegalArgumentException();
		
		// Every item type is shown as a chat item
		switch (type) {
		default:
			return onCreateChatItemController(v, vd, data);
		}
	}

	@Override
	public IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder> onCreateController(
			View v, SCViewDescription vd, SCBoardEventData data) {
		return create(data.getManager().getBoardListItemType(), v, vd, data);
	}

	/**
	 * Subclasses can override this to supply a different text row controller, which is then used
	 * for every row.
	 */
	protected IBoardListItemTextController onCreateChatItemController(
			View v, SCViewDescription vd, SCBoardEventData data) {
		return new ChatHistoryItemController(v, vd, data);
	}

}
