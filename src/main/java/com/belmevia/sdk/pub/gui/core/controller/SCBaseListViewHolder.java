/*
 * Holds the list view for a list screen, found once at construction through the view description
 * entry under VD_LIST.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;
import android.widget.AbsListView;

import com.belmevia.lib.androidlog.Ln;

public class SCBaseListViewHolder extends SCBaseViewHolder implements IListViewHolder {
	
	//******************************************************************************
	//* STATIC
	//******************************************************************************
	public static final int VD_LIST = nextVdIndex();
	
	//******************************************************************************
	//* MEMBERS
	//******************************************************************************	
	private final AbsListView _listView;
	
	//******************************************************************************
	//* CONSTRUCTOR
	//******************************************************************************	
	public SCBaseListViewHolder(View root, SCViewDescription vd){
		super(vd);
		// VD_LIST is drawn from nextVdIndex when the class is initialized, so a description must
		// use this runtime value as its key. The view found there must be an AbsListView, such as
		// a ListView or GridView, or the cast throws. With no entry for VD_LIST or a null root,
		// the list stays null.
		_listView = (AbsListView) getViewDescription().getView(root, SCBaseListViewHolder.VD_LIST);
		Ln.d("fc_tmp", "BaseListViewHolder.<init> - list: %s, ViewDescription: %s", _listView, vd);
	}

	@Override
	public AbsListView getItemList() {
		return _listView;
	}

}
