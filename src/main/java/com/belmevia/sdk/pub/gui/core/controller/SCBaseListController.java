/*
 * Base for a controller that drives a list screen. On onCreate it builds a loader handler from a
 * list view provider, a context provider, the item controller factory and the view description
 * map, then starts that handler with onCreate. The list view and the loader context are looked up
 * lazily through small anonymous providers, so they reflect the view holder and context current at
 * the moment the handler asks. initLoaderHandler runs only after super.onCreate, and onDestroy
 * tears the handler down before the base controller's own onDestroy.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;

abstract public class SCBaseListController<T, V extends IListViewHolder, F extends IListItemControllerFactory<T, ? extends IListItemController<T, ? extends IListItemViewHolder>>, 
										   L extends ILoaderhandler<?>> extends SCBaseController<V> implements IListController<T, V, F, L>{
	
	//******************************************************************************
	//* MEMBERS
	//******************************************************************************	
	private L 						 _loaderHandler;
	private F 						 _controllerFactory;
	/**
	 * Handed to the loader handler by reference; the one-description constructor fills only key 0
	 * of it.
	 */
	private final SCViewDescriptionMap 	 _descriptionMap;
	
	//******************************************************************************
	//* CONSTRUCTOR
	//******************************************************************************	
	public SCBaseListController(View view, SCViewDescription vd, SCViewDescription vdDefault, F controllerFactory) {
		super(view, vd);
		_controllerFactory = controllerFactory;
		_descriptionMap = new SCViewDescriptionMap();
		// The description becomes the entry for key 0 only. setDefaultViewDescription is not
		// called, so SCViewDescriptionMap.get for any other key returns the map's default, which
		// is null unless someone sets it later.
		_descriptionMap.put(0, vdDefault);
	}
	
	public SCBaseListController(View view, SCViewDescription vd, SCViewDescriptionMap descriptionMap, F controllerFactory) {
		super(view, vd);
		_controllerFactory = controllerFactory;
		// The caller's map is kept by reference, so changes the caller makes to it later are seen
		// here and by the loader handler.
		_descriptionMap = descriptionMap;
	}		
	
	//******************************************************************************
	//* SERVICE                                                     
	//******************************************************************************
	public void setControllerFactory(F factory) {
		// The loader handler received the factory reference during initLoaderHandler; reassigning
		// this field afterwards does not change what that handler already holds.
		_controllerFactory = factory;
	}
	
	public void onMovedToScrapHeap(View view) {
		
	}
	
	@Override
	public void onCreate(Activity context, SCActivityResultDispatcher arr) {
		super.onCreate(context, arr);
		initLoaderHandler();
	}

	@Override
	public void initLoaderHandler() {
		// The providers and factory are passed in at creation time. onCreateLoaderHandler may
		// return null, in which case getLoaderHandler keeps returning null.
		_loaderHandler = onCreateLoaderHandler(
				onCreateListViewProvider(),
				onCreateLoaderHandlerContextProvider(),
				_controllerFactory,
				_descriptionMap);
		
		if(_loaderHandler != null)
			_loaderHandler.onCreate();
		else
			Ln.e("fc_error", "* * * Warning: BaseListMediator.initLoaderHandler() - LoaderHandler is null!");
	}

	@Override
	public SCViewDescriptionMap getViewDesrciptionMap() {
		return _descriptionMap;
	}

	@Override
	public F getListItemControllerFactory() {
		return _controllerFactory;
	}
	
	
	
	@Override
	public synchronized void onDestroy() {
		// The handler is destroyed before super.onDestroy runs. A null handler, from a null
		// creation result or an initLoaderHandler that never ran, is skipped.
		if(_loaderHandler != null) {			
			Ln.e("fc_error", "* * * Warning: BaseListMediator.onDestroy() - LoaderHandler is null!");
			_loaderHandler.onDestroy();
		}
			
		super.onDestroy();
	}
	
	@Override
	public L getLoaderHandler() {
		return _loaderHandler;
	}	

	//******************************************************************************
	//* INTERNAL                                                     
	//******************************************************************************
	@Override
	protected void onBindViewHolder(V vh) {
	}
	
	//******************************************************************************
	//* CALLBACKS                                                    
	//******************************************************************************
	@Override
	public IListViewProvider onCreateListViewProvider() {
		return new IListViewProvider() {
			@Override
			public AbsListView getListView() {
				// Resolved on each call: null until a view holder is bound, then whatever list
				// that holder found under its list index.
				return getViewHolder() != null ? getViewHolder().getItemList() : null;
			}
		};
	}

	@Override
	public ILoaderHandlerContextProvider onCreateLoaderHandlerContextProvider() {
		return new ILoaderHandlerContextProvider() {
			
			@Override
			public ILoaderHandlerContext getLoaderActivity() {
				// The cast happens on every call, so the activity passed to onCreate must
				// implement ILoaderHandlerContext, or this throws ClassCastException when the
				// handler first asks.
				return (ILoaderHandlerContext) getContext();
			}
		};
	}

}
