/*
 * Resolves the number picker's filter text, search field and list through view description indices
 * declared here, and exposes them through IPickNumberViewHolder.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller.core;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.picknumber.controller.IPickNumberViewHolder;

public class SCBasePickNumberViewHolder extends SCBaseViewHolder implements IPickNumberViewHolder {
	/**
	 * Indices are handed out by nextVdIndex when the class initializes; getView uses each as the
	 * key for one field.
	 */
	public static final int VD_TEXT_FILTER = nextVdIndex();
	public static final int VD_EDIT_SEARCH = nextVdIndex();
	public static final int VD_LIST = nextVdIndex();

	private final TextView _textFilter;
	private final EditText _editSearch;
	private final AbsListView _list;

	public SCBasePickNumberViewHolder(View root, SCViewDescription vd) {
		// The base class gets only the description; root is used just for the lookups below.
		super(vd);
		_textFilter = (TextView)vd.getView(root, VD_TEXT_FILTER);
		// The search view must be an EditText and the list an AbsListView, or these casts throw
		// ClassCastException.
		_editSearch = (EditText)vd.getView(root, VD_EDIT_SEARCH);
		_list = (AbsListView)vd.getView(root, VD_LIST);
	}

	@Override
	public TextView getItemTextFilter() {
		return _textFilter;
	}

	@Override
	public EditText getItemEditSearch() {
		return _editSearch;
	}

	@Override
	public AbsListView getItemList() {
		return _list;
	}
}
