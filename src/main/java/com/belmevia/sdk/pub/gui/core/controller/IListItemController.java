/*
 * Controller of one list row. It holds the row's data, flags, item type and decorator, and it
 * handles clicks on the row and on its details button.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

/**
 * It also listens for its view being attached to or detached from a window.
 */
public interface IListItemController<T, V extends IListItemViewHolder> extends IController<V>, View.OnAttachStateChangeListener {
	void onMainViewLongClick(View view);
	void onMainViewClick(View view);
	void onButtonDetailsClick(View view);
	T getData();
	void setData(T data, boolean decorate);
	void onPreSetData(T oldData, T data);
	int getFlags();
	void setFlags(int flags);
	void onDecorate();
	IDecorator getDecorator();
	void setDecorator(IDecorator decorator, boolean decorate);
	int getListItemType();
	void setListItemType(int listItemType);
}
