/*
 * Passes every text change of one EditText to a listener, together with that EditText and its
 * whole new text, so one listener can serve several fields; the before and after callbacks do
 * nothing.
 */
package com.belmevia.sdk.lib.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextChangeWatcher implements TextWatcher {
	
	public interface OnTextChangedListener {
		void onTextChanged(EditText editText, String text);
	}

	private final EditText editText;
	private final OnTextChangedListener listener;
	
	public EditTextChangeWatcher(EditText editText, OnTextChangedListener listener){
		this.editText = editText;
		this.listener = listener;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// s holds the entire current text, not only the span that changed.
		listener.onTextChanged(editText, s.toString());

	}

}
