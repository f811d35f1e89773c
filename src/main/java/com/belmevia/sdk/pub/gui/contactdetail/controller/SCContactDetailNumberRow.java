/*
 * Builds the row in code from three children added in order: the type label, a phone-input
 * EditText and the price label. The row starts read-only, and setEditing toggles enabling and
 * focus together.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.datamanager.BaseFriendManager;

/**
 * One number of a contact: type label, number and call price. While editing, a changed number is
 * written to the contact's manager.
 */
public class SCContactDetailNumberRow extends TableRow implements IContactDetailNumberRow {

	private final BaseFriendManager<?> _manager;
	private final SCPhoneNumberType _type;
	private final TextView _textType;
	private final EditText _editNumber;
	private final TextView _textPriceInfo;

	public SCContactDetailNumberRow(IContactDetailController controller, BaseFriendManager<?> manager, SCPhoneNumberType type, String number) {
		super(controller.getContext());
		_manager = manager;
		_type = type;

		_textType = new TextView(getContext());
		_textType.setText(type.toString(getContext()));
		addView(_textType);

		_editNumber = new EditText(getContext());
		_editNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		_editNumber.setText(number);
		addView(_editNumber);

		_textPriceInfo = new TextView(getContext());
		addView(_textPriceInfo);

		// The initial text is set before the row is made read-only and before the watcher is
		// attached, so filling the row never writes back to the manager.
		setEditing(false);
		_editNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only text changed while the field is enabled reaches the manager; changes on a
				// disabled field are ignored. Clearing the field writes an empty string for this
				// type.
				if (_editNumber.isEnabled() && _manager != null) {
					_manager.setPhoneNumber(_type, s.toString());
				}
			}
		});
	}

	public void setEditing(boolean editing) {
		// Focus is switched together with enabling, so a read-only field cannot take focus.
		_editNumber.setEnabled(editing);
		_editNumber.setFocusable(editing);
		_editNumber.setFocusableInTouchMode(editing);
	}

	@Override
	public SCPhoneNumberType getType() {
		return _type;
	}

	@Override
	public void setPriceInfo(String priceInfo) {
		_textPriceInfo.setText(priceInfo);
	}

}
