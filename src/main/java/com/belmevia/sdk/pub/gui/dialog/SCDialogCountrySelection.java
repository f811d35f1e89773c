/*
 * Shows a searchable list of countries in a dialog, records the country the user taps, and can
 * save that country's calling code as the default. The constructor sets up the window, loads every
 * country from CountryRegistry into _countries and binds a CountryAdapter over it. Each keystroke
 * in the search field rebuilds a filtered item list from _countries and hands it to the adapter. A
 * tap stores the country, marks the choice as made by hand, optionally writes the default code and
 * dismisses, so callers read getSelection and isItemSelectedByHand afterwards.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.country.CountryAdapter;
import com.belmevia.sdk.lib.country2.CountryRegistry;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;
import com.belmevia.sdk.pub.util.SCCountry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;

public class SCDialogCountrySelection extends Dialog {	
	
	// ====================================================================================================
	// CONSTRUCTOR
	// ====================================================================================================
	
	public SCDialogCountrySelection(Context context) {
		this(context, false, false);
	}
	
	public SCDialogCountrySelection(Context context, boolean forceDefault, boolean showCode) {
		super(context);
		_forceDefault = forceDefault;
		// In forced-default mode the dialog keeps a title bar, and further down the default
		// checkbox is checked and hidden, so every tap saves the code.
		if(_forceDefault) {
			getWindow().setTitle(getContext().getString(R.string.sc_dlg_default_country_code_title));
		} else {
			// Requested before setContentView, as Android requires for window features.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.sc_dialog_country_selection);		
		initChildren(showCode);
	}


	// ====================================================================================================
	// ATTRIBUTES
	// ====================================================================================================
	private ListView _list;
	private CountryAdapter _adapter;
	private EditText _editSearch;
	private CheckBox _cbSetDefault;
	private SCCountry _selection;
	/**
	 * True only after a tap; setSelection clears it, so a preset selection is not mistaken for the
	 * user's choice.
	 */
	private boolean _isItemSelectedByHand = false;
	private final boolean _forceDefault;
	/**
	 * The unfiltered list. Search always filters from this list, so deleting characters brings
	 * back countries that an earlier search removed.
	 */
	List<SCCountry> _countries;
	
	// ====================================================================================================
	// PUBLIC METHODS
	// ====================================================================================================
	public SCCountry getSelection() {
		return _selection;
	}
	
	public void setSelection(SCCountry selection) {
		_isItemSelectedByHand = false;
		_selection = selection;
		scrollToSelection();
	}
	
	public boolean isItemSelectedByHand() {
		return _isItemSelectedByHand;
	}
	
	// ====================================================================================================
	// PRIVATE METHODS
	// ====================================================================================================
	private void initChildren(boolean showCode) {
		_list = (ListView)findViewById(R.id.view_country_selection_list);
		_cbSetDefault = (CheckBox)findViewById(R.id.view_country_selection_cb_default);
		_list.setFastScrollEnabled(true);		
		_editSearch = (EditText)findViewById(R.id.view_country_selection_edit_search);
		if(_forceDefault) {
			_cbSetDefault.setChecked(true);
			_cbSetDefault.setVisibility(View.GONE);
		}
		SortedSet<SCCountry> set = CountryRegistry.getInstance().getCountries(getContext(), !showCode);
		_countries = new ArrayList<SCCountry>(set);		
		_adapter = new CountryAdapter(getContext(), 
			showCode, android.R.layout.simple_list_item_1, _countries);
		_list.setAdapter(_adapter);
		
		initActionListeners();
		scrollToSelection();
	}
	
	private void initActionListeners() {
		_list.setOnItemClickListener(new OnItemClickedListener());
		_editSearch.addTextChangedListener(new OnSearchChangedListener());
	}
	
	private boolean scrollToSelection() {
		assert(_adapter != null);
		// A negative index means the selection is not among the adapter's current items, and the
		// list is left where it is.
		int pos = _adapter.indexOf(_selection);
		if(pos < 0)
			return false;
		_list.setSelection(pos);
		return true;
	}
	
	private synchronized void onSearchChanged() {
		if(_adapter != null) {
			String search = _editSearch.getText().toString().toLowerCase(Locale.getDefault());
			// also match the part of a name that follows a slash
			String searchAfterSlash = "/" + search;
			ArrayList<SCCountry> items = new ArrayList<SCCountry>();
			for(SCCountry country: _countries) {
				if(!StringExtra2.isEmpty(country.getName())) {
					String name = country.getName().toLowerCase(Locale.getDefault());
					// A name matches when it starts with the text or has the text right after a
					// slash: searching sint matches saint martin/sint maarten through the second
					// test. An empty search keeps every country with a non-empty name.
					if(name.startsWith(search) || name.contains(searchAfterSlash)) {
						items.add(country);
					}
				}
			}
			((CountryAdapter)_list.getAdapter()).setItems(items);	
		}
	}
	

	
	// ====================================================================================================
	// INNER TYPES
	// ====================================================================================================
		
	private class OnItemClickedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(_adapter != null) {
				_isItemSelectedByHand = true;
				_selection = _adapter.getItem(position);
				
				// The code is saved only when the checkbox is checked and a country was found at
				// that position.
				if(_cbSetDefault.isChecked() && _selection != null) {
					String key = getContext().getString(R.string.key_defaultCountryCode);
					String code = Integer.toString(_selection.getCode());
					// The integer calling code is stored as its decimal string, both in
					// preferences and on the shared default PhoneNumberConverter.
					PreferenceHelper.setStringPref(getContext(), key, code);
					PhoneNumberConverter.getDefaultInstance().setCountryCode(code);
				}
				dismiss();
			}					
		}
	}
	
	private class OnSearchChangedListener implements TextWatcher {			@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			onSearchChanged();			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives the list the initial focus instead of the search field.
		_list.requestFocus();
	}
}
