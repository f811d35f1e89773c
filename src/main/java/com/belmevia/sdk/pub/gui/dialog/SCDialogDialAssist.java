/*
 * Dialog with a phone-type edit field prefilled with a number. After it closes, callers read
 * getReturnType to learn whether OK was pressed, and getNumber for the entered number formatted by
 * the default PhoneNumberConverter.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;

/**
 * Lets the user enter or correct a number; on OK the number is given back in international
 * format.
 */
public class SCDialogDialAssist extends AlertDialog {
	public enum ReturnType {
		Positive,
		Negative
	}

	private final EditText _editNumber;
	/**
	 * Stays Negative unless the OK listener runs, so cancel, back and outside touch all read as
	 * Negative.
	 */
	private ReturnType _returnType = ReturnType.Negative;

	public SCDialogDialAssist(Context context, String number) {
		super(context);
		setTitle(R.string.sc_dlg_dial_assist_title);
		_editNumber = new EditText(context);
		_editNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		_editNumber.setText(number);
		setView(_editNumber);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_returnType = ReturnType.Positive;
			}
		});
		// A null listener only dismisses the dialog, which leaves the return type Negative.
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener)null);
	}

	public ReturnType getReturnType() {
		return _returnType;
	}

	public String getNumber() {
		// Formats the field's current text again on every call.
		return PhoneNumberConverter.getDefaultInstance().formatNumber(_editNumber.getText().toString());
	}
}
