/*
 * Resolves every dial pad view once, in the constructor, by passing the root view and a slot index
 * to the view description. The views are kept in final fields, which the getters return without
 * further lookups. Digit buttons are looked up through the VD_BUTTONS table, so digit n sits at
 * array index n.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Resolves the dial-pad views; EXTRA_1 is the contacts button, EXTRA_2 the assist button.
 */
public class SCDialpadViewHolder extends SCBaseViewHolder implements IDialpadViewHolder {
	/**
	 * Values come from nextVdIndex() in declaration order during class initialization, so the
	 * order of these lines decides which index each slot gets.
	 */
	public static final int VD_TEXT_CREDITS = nextVdIndex();
	public static final int VD_TEXT_PRICE_INFO = nextVdIndex();
	public static final int VD_TEXT_NUMBER_INFO = nextVdIndex();
	public static final int VD_IMAGE_FLAG = nextVdIndex();
	public static final int VD_EDIT_NUMBER = nextVdIndex();
	public static final int VD_BUTTON_SMS = nextVdIndex();
	public static final int VD_BUTTON_BROWSE_AREAS = nextVdIndex();
	public static final int VD_BUTTON_0 = nextVdIndex();
	public static final int VD_BUTTON_1 = nextVdIndex();
	public static final int VD_BUTTON_2 = nextVdIndex();
	public static final int VD_BUTTON_3 = nextVdIndex();
	public static final int VD_BUTTON_4 = nextVdIndex();
	public static final int VD_BUTTON_5 = nextVdIndex();
	public static final int VD_BUTTON_6 = nextVdIndex();
	public static final int VD_BUTTON_7 = nextVdIndex();
	public static final int VD_BUTTON_8 = nextVdIndex();
	public static final int VD_BUTTON_9 = nextVdIndex();
	public static final int VD_BUTTON_ADD = nextVdIndex();
	public static final int VD_BUTTON_DELETE = nextVdIndex();
	public static final int VD_BUTTON_EXTRA_1 = nextVdIndex();
	public static final int VD_BUTTON_EXTRA_2 = nextVdIndex();
	public static final int VD_BUTTON_CALL = nextVdIndex();

	/**
	 * Maps a digit to its slot: VD_BUTTONS[n] is the slot of digit n, which both the constructor
	 * loop and getItemButtonNumber rely on.
	 */
	private static final int[] VD_BUTTONS = {VD_BUTTON_0, VD_BUTTON_1, VD_BUTTON_2, VD_BUTTON_3, VD_BUTTON_4,
		VD_BUTTON_5, VD_BUTTON_6, VD_BUTTON_7, VD_BUTTON_8, VD_BUTTON_9};

	private final TextView _textCredits;
	private final TextView _textPriceInfo;
	private final TextView _textNumberInfo;
	private final ImageView _imageFlag;
	private final EditText _editNumber;
	private final View _btnSms;
	private final View _btnBrowseAreas;
	/**
	 * Ten entries, one per digit 0 to 9, filled in the constructor.
	 */
	private final View[] _btnNumbers = new View[10];
	private final View _btnAddSign;
	private final View _btnDelete;
	private final View _btnContacts;
	private final View _btnAssist;
	private final View _btnCall;

	/**
	 * super(vd) runs first, then each field is assigned once from root.
	 */
	public SCDialpadViewHolder(View root, SCViewDescription vd) {
		super(vd);
		// The casts assume the view description maps each slot to a view of that type; a mismatch
		// throws ClassCastException here.
		_textCredits = (TextView)vd.getView(root, VD_TEXT_CREDITS);
		_textPriceInfo = (TextView)vd.getView(root, VD_TEXT_PRICE_INFO);
		_textNumberInfo = (TextView)vd.getView(root, VD_TEXT_NUMBER_INFO);
		_imageFlag = (ImageView)vd.getView(root, VD_IMAGE_FLAG);
		_editNumber = (EditText)vd.getView(root, VD_EDIT_NUMBER);
		_btnSms = vd.getView(root, VD_BUTTON_SMS);
		_btnBrowseAreas = vd.getView(root, VD_BUTTON_BROWSE_AREAS);
		// Fills _btnNumbers[i] from VD_BUTTONS[i], so the array index equals the digit.
		for(int i = 0; i < 10; ++i) {
			_btnNumbers[i] = vd.getView(root, VD_BUTTONS[i]);
		}
		_btnAddSign = vd.getView(root, VD_BUTTON_ADD);
		_btnDelete = vd.getView(root, VD_BUTTON_DELETE);
		_btnContacts = vd.getView(root, VD_BUTTON_EXTRA_1);
		_btnAssist = vd.getView(root, VD_BUTTON_EXTRA_2);
		_btnCall = vd.getView(root, VD_BUTTON_CALL);
	}

	@Override
	public TextView getItemTextCredits() {
		return _textCredits;
	}

	@Override
	public TextView getItemTextPriceInfo() {
		return _textPriceInfo;
	}

	@Override
	public TextView getItemTextNumberInfo() {
		return _textNumberInfo;
	}

	@Override
	public ImageView getItemImageFlag() {
		return _imageFlag;
	}

	@Override
	public EditText getItemEditNumber() {
		return _editNumber;
	}

	@Override
	public View getItemButtonSMS() {
		return _btnSms;
	}

	@Override
	public View getItemButtonBrowseAreas() {
		return _btnBrowseAreas;
	}

	@Override
	public View getItemButtonNumber(int number) {
		// Out-of-range digits give null instead of throwing; for example, 10 and -1 both return
		// null.
		return (number >= 0 && number < 10) ? _btnNumbers[number] : null;
	}

	@Override
	public View getItemButtonAddSign() {
		return _btnAddSign;
	}

	@Override
	public View getItemButtonDelete() {
		return _btnDelete;
	}

	@Override
	public View getItemButtonContacts() {
		return _btnContacts;
	}

	@Override
	public View getItemButtonAssist() {
		return _btnAssist;
	}

	@Override
	public View getItemButtonCall() {
		return _btnCall;
	}
}
