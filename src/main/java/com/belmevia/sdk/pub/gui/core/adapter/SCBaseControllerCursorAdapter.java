/*
 * Cursor-backed counterpart of the list adapter: it creates row views and controllers from the
 * cursor's current row, and the base GroupedCursorAdapter shows them under headers. newItemView
 * turns the row into an item through the subclass's onCreateData, inflates the view, makes a
 * controller and records it in a map keyed by the view. bindItemView rebuilds the item from the
 * cursor, resets the stored controller with it, then applies flags, the onUpdateView hook and a
 * new decorator. This class never sets the controller's list item type. Subclasses must supply
 * onCreateData and onCreateDecorator.
 */
package com.belmevia.sdk.pub.gui.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.adapter.GroupedCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.IListItemController;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

import java.util.HashMap;
import java.util.Map;

public abstract class SCBaseControllerCursorAdapter
	<T, M extends IListItemController<T, ? extends IListItemViewHolder>, F extends IListItemControllerFactory<T, M>, D extends IDecorator<M> > 
	extends GroupedCursorAdapter {

	/**
	 * Layout resource that the default onInflateView inflates for every new row.
	 */
	private final int _itemLayout;
	private F _controllerFactory = null;

	private final int _flags;
	private SCViewDescription _viewDesription;
	/**
	 * Row view to controller map, filled in onNewController and read on every bind; nothing here
	 * removes entries.
	 */
	private final Map<View, M> _controllers = new HashMap<View, M>();
	
	public SCBaseControllerCursorAdapter(Context context
			, Cursor c
			, int itemLayout
			, int headerLayout
			, int headerViewId
			, String groupByCol
			, F factory
			, SCViewDescription desc
			, int flags) {

		super(context, c, headerLayout, headerViewId);
		
		_itemLayout = itemLayout;
		_flags = flags;
		_viewDesription = desc;
		_controllerFactory = factory;

		// Logs -1 as the count when the cursor is null.
		Ln.d("fc_tmp", "SCBaseControllerCursorAdapter.<init> - cursor count: %d", c != null ? c.getCount() : -1);
		
	}

	public SCBaseControllerCursorAdapter(Context context
			, Cursor c
			, int itemLayout
			, String groupByCol
			, F factory
			, SCViewDescription desc
			, int flags) {
	
		// Uses the standard header layout and its title view id for group headers.
		this(context, c, itemLayout, R.layout.sc_std_list_header, R.id.list_header_title, groupByCol, factory, desc, flags);
		Ln.d("fc_tmp", "SCBaseControllerCursorAdapter.<init> - cursor count: %d", c != null ? c.getCount() : -1);
		
	}
	
	public SCBaseControllerCursorAdapter(Context context
			, Cursor c
			, int itemLayout
			, String groupByCol
			, F factory
			, int flags) {
		
		this(context, c, itemLayout, groupByCol, factory, null, flags);
	}
	
	/**
	 * Builds an item from the cursor's current row; it runs in both newItemView and bindItemView,
	 * so a new row builds its item twice.
	 */
	abstract protected T onCreateData(Cursor cursor);
	
	protected SCViewDescription onCreateViewDescription(T data){
		return _viewDesription;
	}
	
	@Override
	public View newItemView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		// The item is built before inflation so that an overriding onInflateView can choose a
		// layout from it.
		T data = onCreateData(cursor);
		View view = onInflateView(inflater, cursor, data, parent);
		// The returned controller is not kept here; binds find it again through _controllers.
		onNewController(context, view, cursor, data);
		
		return view;
	}

	protected View onInflateView(LayoutInflater inflater, Cursor cursor, T data, ViewGroup parent){
		// The default ignores the cursor and item and inflates with no parent.
		return inflater.inflate(_itemLayout, null);
	}
	
	@Override
	public void bindItemView(View view, Context context, Cursor cursor) {
		T data = onCreateData(cursor);
		
		updateController(context, view, cursor, data);
		updateView(view, data);
	}

	private void updateController(Context context, View view, Cursor cursor, T data){
		if(_controllerFactory != null){
			M controller = _controllers.get(view);
			// A view with no stored controller is left unchanged; updateView logs it.
			if(controller != null){
				// The same controller is reused as the view is recycled, so it is reset before it
				// takes the new row's data.
				controller.reset();
				controller.setData(data, false);
			}
		}
	}
	
	protected M onNewController(Context context, View view, Cursor cursor, T data){
		M controller = null;
		
		// Without a factory no controller is made and later binds skip controller work.
		if(_controllerFactory == null){
			Ln.e( "fc_error", "* * * Warning: JoinedContactCursorAdapter.onNewMediator() - invalid data!");
			controller = null;
		} else {
			SCViewDescription desc = onCreateViewDescription(data);
			controller = _controllerFactory.onCreateController(view, desc, data);
			// The context is cast to Activity, so a non-Activity context throws ClassCastException
			// here.
			controller.onCreate((Activity)context, _controllerFactory.getResultDispatcher());
			_controllers.put(view, controller);
			// Lets the controller hear when the row is attached to or detached from a window.
			view.addOnAttachStateChangeListener(controller);
		}
		return controller;
	}
	
	protected void onUpdateView(M controller, View view, T data){
		
	}
	
	private void updateView(View view, T data){
		
		// A null item from onCreateData gets no flags, hook call or decorator.
		if(data == null){
			Ln.e("fc_error", "* * * Warning: JoinedContactCursorAdapter.updateView() - data is null!");
			return;
		}
		
		try{	
			if(_controllerFactory != null){
				M controller = _controllers.get(view);
				
				if(controller != null){
					controller.setFlags(_flags);
					onUpdateView(controller, view, data);
					// A new decorator is created and set on every bind.
					controller.setDecorator(onCreateDecorator(controller), true);
				} else{
					Ln.d("fc_error", "* * * Warning: SCBaseControllerCursorAdapter.updateView() - No (controller) found for this view: %s", view);
				}
			}
		} catch(Exception ex){
			// Any exception from the hook or controller is printed and swallowed so the other rows
			// still bind.
			ex.printStackTrace();
		}
	}
	
	protected abstract D onCreateDecorator(M controller);
	
	/**
	 * Adds locking on this adapter object around the base class's refresh.
	 */
	@Override
	public synchronized void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
