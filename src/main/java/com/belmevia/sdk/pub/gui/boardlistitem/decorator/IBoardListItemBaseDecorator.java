/*
 * Declares per-part decoration hooks for board rows, each receiving the controller whose row is to
 * be styled.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public interface IBoardListItemBaseDecorator<M, V> extends IDecorator<M> {
	void onDecorateStatusIcon(M controller);
	void onDecorateHeaderAndFooter(M controller);
	void onDecorateHeaderExtra(M controller);
	void onDecorateUserPicture(M controller);
}
