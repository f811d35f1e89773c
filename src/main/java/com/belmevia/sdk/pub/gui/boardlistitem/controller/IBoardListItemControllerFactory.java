/*
 * List item factory for board rows whose create method also takes an SCBoardListItemType. The
 * caller therefore chooses which kind of row controller is built on the given view, description
 * and entry.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public interface IBoardListItemControllerFactory extends IListItemControllerFactory<SCBoardEventData, IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder>> {
	IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder> create(SCBoardListItemType type, View view, SCViewDescription vd, SCBoardEventData data);
}
