/*
 * Binds a list of items to row views and pairs each newly inflated row with one controller made by
 * the factory, kept in a map keyed by that view. getItemView inflates a row and creates its
 * controller only when no recycled view is passed in. It then always rebinds: the stored
 * controller is reset and given the row's view type and new data, then gets flags, the
 * onUpdateView hook and a fresh decorator. Subclasses supply the decorator and may override
 * inflation, the view description and onUpdateView. Section headers use the standard header layout
 * passed to the base class.
 */
package com.belmevia.sdk.pub.gui.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.adapter.SectionArrayAdapter;
import com.belmevia.sdk.pub.gui.core.controller.IListItemController;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SCBaseControllerArrayAdapter
<T, M extends IListItemController<T, ? extends IListItemViewHolder>, F extends IListItemControllerFactory<T, M>, D extends IDecorator<M> > 
extends SectionArrayAdapter<T>{

	/**
	 * Layout resource that the default onInflateView inflates for every new item row.
	 */
	private final int _itemLayout;
	private F _controllerFactory = null;

	private final int _flags;
	private final SCViewDescription _viewDesription;
	/**
	 * Holds the controller of each row view. onNewController adds the entries and every bind looks
	 * them up, so a recycled view keeps the controller it was created with. Nothing in this class
	 * removes entries.
	 */
	private final Map<View, M> _controllers = new HashMap<View, M>();
	
	
	public SCBaseControllerArrayAdapter(Context context
			, List<T> list
			, int itemLayout
			, F factory
			, SCViewDescription desc
			, int flags) {

		super(context, list, R.layout.sc_std_list_header, R.id.list_header_title);
		
		_itemLayout = itemLayout;
		_flags = flags;
		_viewDesription = desc;
		_controllerFactory = factory;

		// Logs -1 as the count when the list is null.
		Ln.d("fc_tmp", "SCBaseControllerArrayAdapter.<init> - item count: %d", list != null ? list.size() : -1);
		
	}

	public SCBaseControllerArrayAdapter(Context context
			, List<T> list
			, int itemLayout
			, F factory
			, int flags) {
	
		this(context, list, itemLayout, factory, null, flags);
		
	}
	
	/**
	 * By default returns the description given to the constructor, which is null when the
	 * five-argument constructor was used; subclasses may return a description per item.
	 */
	protected SCViewDescription onCreateViewDescription(T item){
		Ln.d("fc_tmp", "SCBaseControllerArrayAdapter.onCreateViewDescription()");
		return _viewDesription;
	}	
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;
		T item = getItem(position);
		
		// Only a fresh view gets a controller; a recycled convertView already has one in
		// _controllers from when it was created.
		if(view == null){
			view = onInflateView(inflater, item, parent);
			onNewController(getContext(), position, view, item);
		}
		// Runs for new and recycled views alike, so a new view's controller is created with the
		// item and then reset and given it again here.
		onBindView(position, view, getContext(), item);
		return view;
	}
	
	public void onBindView(int position, View view, Context context, T item){

		updateController(context, position, view, item);
		updateView(view, item);
	}
	
	protected View onInflateView(LayoutInflater inflater, T item, ViewGroup parent){
		// Inflates with no parent, so the row is not attached to the list here.
		return inflater.inflate(_itemLayout, null);
	}

	private void updateController(Context context, int position, View view, T data){
		if(_controllerFactory != null){
			
			M controller = _controllers.get(view);
			// A view with no stored controller is left untouched here; updateView then logs it.
			if(controller != null){
				int type = getItemViewType(position);
				// One controller serves every item its recycled view shows, so it is reset before
				// it takes the type and data of the new position.
				controller.reset();
				controller.setListItemType(type);
				controller.setData(data, false);
			} 
		}
	}
	
	protected M onNewController(Context context, int position, View view, T data){
		M controller = null;
		
		// Without a factory no controller is made and null is returned; later binds then skip all
		// controller work.
		if(_controllerFactory == null){
			Ln.e( "fc_error", "* * * Warning: JoinedContactCursorAdapter.onNewMediator() - invalid data!");
			controller = null;
		} else {
			SCViewDescription desc = onCreateViewDescription(data);
			controller = _controllerFactory.onCreateController(view, desc, data);
			controller.setListItemType(getItemViewType(position));
			// The context is cast to Activity, so the adapter must be built with an Activity
			// context or this throws ClassCastException.
			controller.onCreate((Activity)context, _controllerFactory.getResultDispatcher());
			_controllers.put(view, controller);
			// Registered as the view's attach-state listener, so the controller is told when the
			// row is attached to or detached from a window.
			view.addOnAttachStateChangeListener(controller);
		}
		return controller;
	}
	
	protected void onUpdateView(M controller, View view, T data){
		
	}
	
	private void updateView(View view, T data){
		
		// A null item gets no flags, hook call or decorator.
		if(data == null){
			Ln.e("fc_error", "* * * Warning: SCBaseControllerArrayAdapter.updateView() - data is null!");
			return;
		}
		
		try{	
			if(_controllerFactory != null){
				M controller = _controllers.get(view);
				
				if(controller != null){
					controller.setFlags(_flags);
					onUpdateView(controller, view, data);
					// A new decorator is created and set on every bind, not once per controller.
					controller.setDecorator(onCreateDecorator(controller), true);
				} else{
					Ln.d("fc_error", "* * * Warning: SCBaseControllerArrayAdapter.updateView() - No (controller) found for this view: %s", view);
				}
			}
		} catch(Exception ex){
			// Any exception from the hook or the controller is printed and swallowed, so one
			// failing row does not stop the others from binding.
			ex.printStackTrace();
		}
	}
	
	protected abstract D onCreateDecorator(M controller);
}
