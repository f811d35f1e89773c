/*
 * Controller of a loader-backed list, generic in the row data, view holder, row factory and loader
 * handler types.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;

public interface IListController<T, V extends IListViewHolder, F, L> extends IController<V> {
	void initLoaderHandler();
	SCViewDescriptionMap getViewDesrciptionMap();
	F getListItemControllerFactory();
	L getLoaderHandler();
	IListViewProvider onCreateListViewProvider();
	ILoaderHandlerContextProvider onCreateLoaderHandlerContextProvider();
	/**
	 * Builds the loader handler from what the other creator methods return, together with the row
	 * factory and the description map.
	 */
	L onCreateLoaderHandler(IListViewProvider listViewProvider, ILoaderHandlerContextProvider contextProvider, F controllerFactory, SCViewDescriptionMap descriptionMap);
}
