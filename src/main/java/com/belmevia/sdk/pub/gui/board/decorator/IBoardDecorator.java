/*
 * Decorator type for board controllers; it adds nothing to IDecorator.
 */
package com.belmevia.sdk.pub.gui.board.decorator;

import com.belmevia.sdk.pub.gui.board.controller.IBoardController;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public interface IBoardDecorator extends IDecorator<IBoardController> {
}
