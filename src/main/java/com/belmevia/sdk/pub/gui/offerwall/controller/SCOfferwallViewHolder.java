/*
 * Finds the offer list and status view under a root view through the view description, and serves
 * them through IOfferwallViewHolder.
 */
package com.belmevia.sdk.pub.gui.offerwall.controller;

import android.view.View;
import android.widget.AbsListView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCOfferwallViewHolder extends SCBaseViewHolder implements IOfferwallViewHolder {
	/**
	 * Each index comes from nextVdIndex when the class initializes, and getView uses it as the key
	 * for one view.
	 */
	public static final int VD_LIST = nextVdIndex();
	public static final int VD_TEXT_STATUS = nextVdIndex();

	private final AbsListView _list;
	private final View _textStatus;

	public SCOfferwallViewHolder(View root, SCViewDescription vd) {
		super(vd);
		// The cast requires the described list view to be an AbsListView.
		_list = (AbsListView)vd.getView(root, VD_LIST);
		_textStatus = vd.getView(root, VD_TEXT_STATUS);
	}

	@Override
	public AbsListView getItemList() {
		return _list;
	}

	@Override
	public View getItemTextStatus() {
		return _textStatus;
	}
}
