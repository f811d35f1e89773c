/*
 * Supplies the two values that BaseFilterListDecorator needs, both read directly from the
 * controller's own filter state.
 */
package com.belmevia.sdk.pub.gui.board.decorator;

import com.belmevia.sdk.pub.gui.board.controller.IBoardController;
import com.belmevia.sdk.pub.gui.core.decorator.BaseFilterListDecorator;

/**
 * Shows the board's filter state and description.
 */
public class SCBoardDecorator extends BaseFilterListDecorator<IBoardController> implements IBoardDecorator {

	@Override
	protected String getFilterDescription(IBoardController controller) {
		// The description is built by the controller on each call, not cached here.
		return controller.createFilterDescription();
	}

	@Override
	protected boolean isFilterActive(IBoardController controller) {
		return controller.isFilterActive();
	}

}
