/*
 * Shows a searchable list of one country's areas in an untitled dialog and records the area the
 * user taps. The constructor loads the layout and starts a background task that fetches the
 * country's sorted areas. On success, the adapter is built and posted to the handler, so the list
 * receives it on the thread that created the dialog. Typing in the search field only scrolls to
 * the first matching area and does not filter the list. A tap stores the item and dismisses, so
 * callers read getSelection after dismissal, where null means nothing was chosen.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.adapter.SectionIndexAdapter;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.util.SCArea;
import com.belmevia.sdk.pub.util.SCCountry;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SCDialogAreaSelection extends Dialog {	
	
	// ====================================================================================================
	// CONSTRUCTOR
	// ====================================================================================================
	
	public SCDialogAreaSelection(Context context, SCCountry country) {
		super(context);
		_country = country;
		// Must run before setContentView, since Android rejects window features that are requested
		// after the content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sc_dialog_area_selection);		
		getWindow().setBackgroundDrawableResource(R.color.transparent10);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initChildren();
	}


	// ====================================================================================================
	// ATTRIBUTES
	// ====================================================================================================
	private ListView _list;
	/**
	 * Stays null until the background load succeeds; the search and click handlers check it and do
	 * nothing before then.
	 */
	private SectionIndexAdapter<SCArea> _adapter;
	private EditText _editSearch;
	private SCArea _selection;
	/**
	 * Created in the constructor, so it is bound to the looper of the thread that builds the
	 * dialog.
	 */
	private final Handler _handler = new Handler();
	private final SCCountry _country;
	
	// ====================================================================================================
	// PUBLIC METHODS
	// ====================================================================================================
	public SCArea getSelection() {
		return _selection;
	}
	// ====================================================================================================
	// PRIVATE METHODS
	// ====================================================================================================
	private void fillList() {
		new SimpleAsyncTask<SCArea[]>(getContext()) {

			@Override
			protected SCArea[] doInBackground(Void... params) {
				return _country.getSortedAreas();
			}

			@Override
			protected void onSuccess(SCArea[] areas) {
				_adapter = new SectionIndexAdapter<SCArea>(
						getContext(), android.R.layout.simple_list_item_1, Arrays.asList(areas));
				
				// The adapter field is assigned here, but the list only gets the adapter when the
				// posted runnable runs.
				_handler.post(new SetListAdapter(_adapter));

			}				
		}.execute();
		
		
	}
	
	private void initChildren() {
		_list = (ListView)findViewById(R.id.view_area_selection_list);
		_list.setFastScrollEnabled(true);		
		_editSearch = (EditText)findViewById(R.id.view_area_selection_edit_search);
		
		
		fillList();
		
		initActionListeners();
	}
	
	private void initActionListeners() {
		_list.setOnItemClickListener(new OnItemClickedListener());
		_editSearch.addTextChangedListener(new OnSearchChangedListener());
	}
	
	private synchronized void handleSearchChanged() {
		if(_adapter != null) {
			List<SCArea> values = _adapter.getItems();
			if(values != null) {
				String search = _editSearch.getText().toString();
				// Scans in list order and stops at the first hit. For a search of ber, the first
				// area whose lower-cased name begins with ber becomes the list selection, and an
				// empty search matches the first area with a non-empty name.
				for(int i = 0; i < values.size(); i++) {
					SCArea area = values.get(i);
					String name = area.getName();
					if(area != null && !StringExtra2.isEmpty(name) && area.getName().toLowerCase(Locale.getDefault()).startsWith(search.toLowerCase(Locale.getDefault()))) {
						_list.setSelection(i);
						return;
					}
				}
			}			
		}
	}
	
	// ====================================================================================================
	// INNER TYPES
	// ====================================================================================================
	
	private class SetListAdapter implements Runnable {
		public SetListAdapter(ListAdapter adapter) {
			_adapter = adapter;
		}

		@Override
		public void run() {
			_list.setAdapter(_adapter);			
		}
		
		/**
		 * Shadows the dialog's own _adapter field, so the constructor's assignment sets only this
		 * copy.
		 */
		private final ListAdapter _adapter;
	}
	
	private class OnItemClickedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(_adapter != null) {
				// The position indexes the adapter's full list, which search never narrows.
				_selection = _adapter.getItem(position);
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
			handleSearchChanged();			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives the list the initial focus instead of the search field.
		_list.requestFocus();
	}
}
