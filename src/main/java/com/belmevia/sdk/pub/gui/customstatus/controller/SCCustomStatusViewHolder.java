/*
 * Looks up the four views of the custom status screen once, through the view description, and
 * hands them to the controller through getters.
 */
package com.belmevia.sdk.pub.gui.customstatus.controller;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCustomStatusViewHolder extends SCBaseViewHolder implements ICustomStatusViewHolder {
	/**
	 * Each index comes from nextVdIndex in declaration order when the class loads. The description
	 * resolves these indices to concrete views under the root.
	 */
	public static final int VD_TEXT_STATUS = nextVdIndex();
	public static final int VD_LIST_PREDEFINED = nextVdIndex();
	public static final int VD_BUTTON_REQUEST_STATUS = nextVdIndex();
	public static final int VD_BUTTON_CLEAR = nextVdIndex();
	
	private TextView _textStatus;
	private ListView _listPredefined;
	private View _btnRequestStatus;
	private View _btnClear;

	
	public SCCustomStatusViewHolder(View root, SCViewDescription vd) {
		super(vd);
		// The casts require the description to resolve the status and list entries to a TextView
		// and a ListView; the two buttons may be any View.
		_textStatus = (TextView)vd.getView(root, VD_TEXT_STATUS);
		_listPredefined = (ListView)vd.getView(root, VD_LIST_PREDEFINED);
		_btnRequestStatus = vd.getView(root, VD_BUTTON_REQUEST_STATUS);
		_btnClear = vd.getView(root, VD_BUTTON_CLEAR);
	}

	@Override
	public TextView getItemTextStatus() {
		return _textStatus;
	}

	@Override
	public ListView getItemListPredefined() {
		return _listPredefined;
	}

	@Override
	public View getItemButtonRequestStatus() {
		return _btnRequestStatus;
	}

	@Override
	public View getItemButtonClear() {
		return _btnClear;
	}
	

}
