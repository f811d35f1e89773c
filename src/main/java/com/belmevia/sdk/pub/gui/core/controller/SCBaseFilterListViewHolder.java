/*
 * Looks up a list screen's search and filter views once, in the constructor, through the view
 * description. It keeps them in final fields that the getters return. Each VD_ constant is a key
 * obtained from nextVdIndex when the class is initialized.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * List view holder with a search field and filter controls. Board, contacts and friends screens
 * share these keys.
 */
public class SCBaseFilterListViewHolder extends SCBaseListViewHolder implements IFilterListViewHolder {
	
	public static final int VD_EDIT_SEARCH = nextVdIndex();
	public static final int VD_CONTAINER_FILTER = nextVdIndex();
	public static final int VD_CONTAINER_FILTER_DISPLAY = nextVdIndex();
	public static final int VD_BUTTON_SEARCH = nextVdIndex();
	public static final int VD_BUTTON_FILTER = nextVdIndex();
	public static final int VD_TEXT_CURRENT_FILTER = nextVdIndex();
	public static final int VD_BUTTON_CLEAR_FILTERS = nextVdIndex();
	
	private final EditText _editSearch;
	private final View _containerFilter;
	private final View _buttonSearch;
	private final View _buttonFilter;
	private final TextView _textCurrentFilter;
	private final View _buttonClearFilter;

	public SCBaseFilterListViewHolder(View root, SCViewDescription vd) {
		// The base list holder is built first, from the same root and description.
		super(root, vd);
		// This cast fails with a ClassCastException if the description maps the key to a view that
		// is not an EditText; the TextView cast below behaves the same way.
		_editSearch = (EditText) vd.getView(root, VD_EDIT_SEARCH);
		_containerFilter = vd.getView(root, VD_CONTAINER_FILTER);
		_buttonSearch = vd.getView(root, VD_BUTTON_SEARCH);
		_buttonFilter = vd.getView(root, VD_BUTTON_FILTER);
		_textCurrentFilter = (TextView) vd.getView(root, VD_TEXT_CURRENT_FILTER);
		_buttonClearFilter = vd.getView(root, VD_BUTTON_CLEAR_FILTERS);
	}

	@Override
	public EditText getItemEditSearch() {
		return _editSearch;
	}

	@Override
	public View getItemContainerFilter() {
		return _containerFilter;
	}

	@Override
	public View getItemButtonSearch() {
		return _buttonSearch;
	}

	@Override
	public View getItemButtonFilter() {
		return _buttonFilter;
	}

	@Override
	public View getItemButtonClearFilter() {
		return _buttonClearFilter;
	}

	@Override
	public TextView getItemTextCurrentFilter() {
		return _textCurrentFilter;
	}

}
