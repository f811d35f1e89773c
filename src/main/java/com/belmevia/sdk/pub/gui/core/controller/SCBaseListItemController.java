/*
 * Base for a controller of one list row. It keeps the row's data item, an optional decorator,
 * integer flags and a list item type. Binding wires the holder's main view to click and long-click
 * hooks. Data changes flow through setData, which calls onPreSetData, stores the item, then calls
 * onPostSetData and the decorator. The decorator is also applied from onCreate when data is
 * already present, so a row constructed with data gets decorated once it is created.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.app.Activity;
import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

abstract public class SCBaseListItemController<T, V extends IListItemViewHolder> extends SCBaseController<V> implements IListItemController<T, V>{
	
	//******************************************************************************
	//* MEMBERS
	//******************************************************************************	
	private int			_flags;
	private int			_listItemType;
	private T 			_data; 
	private IDecorator 	_decorator;
	
	//******************************************************************************
	//* CONSTRUCTOR
	//******************************************************************************	
	public SCBaseListItemController(View view, SCViewDescription vd, T data) {
		super(view, vd);
		_data = data;
		// onCreateDecorator runs inside this constructor, before any subclass constructor body, so
		// an override must not depend on fields the subclass sets itself.
		_decorator = onCreateDecorator();
	}
	
	//******************************************************************************
	//* INTERNAL
	//******************************************************************************	
	protected IDecorator<IListItemController<T,V>> onCreateDecorator() {
		return null;
	}
	
	@Override
	protected void onBindViewHolder(V vh) {
		onBindMainView(vh);
	}

	protected void onBindMainView(V vh) {
		bindClickListener(vh.getMainView(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onMainViewClick(v);
			}
		});
		
		bindLongClickListener(vh.getMainView(), new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				onMainViewLongClick(v);
				// Returning true marks the long press as consumed, so Android does not also
				// deliver a normal click for it.
				return true;
			}
		});
	}
	
	//******************************************************************************
	//* EVENT HANDLING
	//******************************************************************************
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#onMainViewLongClick(android.view.View)
	 */
	@Override
	public void onMainViewLongClick(View view) {
			
	}

	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#onMainViewClick(android.view.View)
	 */
	@Override
	public void onMainViewClick(View view) {
		
	}

	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#onButtonDetailsClick(android.view.View)
	 */
	@Override
	public void onButtonDetailsClick(View view) {
		
	}
	
	//******************************************************************************
	//* CALLBACKS
	//******************************************************************************	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#getData()
	 */
	@Override
	public T getData() {
		return _data;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#setData(T, boolean)
	 */
	@Override
	public void setData(T data, boolean decorate) {
		// onPreSetData runs on every call, even when the same object is passed again.
		onPreSetData(_data, data);
		// This compares identity, not equals, so an equal but distinct object still counts as a
		// change. Example: setData(a, true) while a is already stored only calls onPreSetData(a,
		// a).
		if(_data != data) {
			_data = data;
			// Setting null clears the item but skips onPostSetData and the decorator, so only
			// onPreSetData sees a change to null.
			if(_data != null) {
				onPostSetData(_data);
				// With decorate false the data changes without redecorating; onDecorate can apply
				// the decorator later.
				if(decorate && _decorator != null)
					_decorator.decorate(this);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#onPreSetData(T, T)
	 */
	@Override
	public void onPreSetData(T oldData, T data) {
		
	}
	
	public void onPostSetData(T data) {
	}

	
	@Override
	public void onCreate(Activity context, SCActivityResultDispatcher arr) {
		super.onCreate(context, arr);
		// A row constructed with null data is not decorated here. It is first decorated by a
		// setData call with non-null data and decorate true, or by an explicit onDecorate.
		if(_data != null) {
			onDecorate();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#getFlags()
	 */
	@Override
	public int getFlags() {
		return _flags;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#setFlags(int)
	 */
	@Override
	public void setFlags(int flags) {
		// Stored as given and initially 0; this class attaches no meaning to the bits.
		_flags = flags;
	}	
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#onDecorate()
	 */
	@Override
	public void onDecorate() {
		// Unlike onCreate, this does not check the data, so a decorator called from here can
		// receive a controller whose getData returns null.
		if(_decorator != null)
			_decorator.decorate(this);
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#getDecorator()
	 */
	@Override
	public IDecorator getDecorator() {
		return _decorator;
	}	
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#setDecorator(com.belmevia.sdk.pub.gui.core.decorator.IDecorator, boolean)
	 */
	@Override
	public void setDecorator(IDecorator decorator, boolean decorate) {
		_decorator = decorator;
		// With decorate true the new decorator is applied at once. Passing null means later
		// setData and onDecorate calls do no decoration.
		if(decorate)
			onDecorate();
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#getListItemType()
	 */
	@Override
	public int getListItemType() {
		return _listItemType;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListItemController#setListItemType(int)
	 */
	@Override
	public void setListItemType(int listItemType) {
		// Initially 0; only stored and returned here.
		_listItemType = listItemType;
	}

}
