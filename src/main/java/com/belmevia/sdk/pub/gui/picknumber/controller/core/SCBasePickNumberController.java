/*
 * Backs the number picker with a CursorAdapter over the contacts phone table. onBindViewHolder
 * runs an unfiltered first query, attaches the adapter and a click listener to the list, and
 * reruns the query on each search text change. onDestroy hands the adapter a null cursor.
 * Subclasses supply the row layout and act on the chosen number.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller.core;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.picknumber.controller.IPickNumberViewHolder;
import com.belmevia.sdk.pub.gui.picknumberlistitem.controller.SCPickNumberListItemViewDescription;
import com.belmevia.sdk.pub.gui.picknumberlistitem.controller.SCPickNumberListItemViewHolder;

/**
 * Lists the phone numbers of the address book, filtered by the search text; a tap on a row is
 * handed to onItemClicked.
 */
public abstract class SCBasePickNumberController<V extends IPickNumberViewHolder> extends SCBaseController<V> {
	/**
	 * Columns are read by position elsewhere (1 name, 2 number, 3 type, 4 label), so reordering
	 * this array breaks the row binding and the click handler.
	 */
	private static final String[] PROJECTION = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL};

	/**
	 * Free-form tag for callers; this class never reads it.
	 */
	private String _tag;
	/**
	 * Created in onBindViewHolder and null before that, which is why onDestroy checks it.
	 */
	private NumberAdapter _adapter;

	public SCBasePickNumberController(View view, SCViewDescription vd, IControllerRequestListener listener) {
		super(view, vd, listener);
	}

	/**
	 * Receives the number and display name read from the tapped row's cursor.
	 */
	protected abstract void onItemClicked(View view, int pos, String number, String displayName);

	/**
	 * Layout inflated for every row; its views are then found through the ids of a default
	 * SCPickNumberListItemViewDescription.
	 */
	protected abstract int getListItemLayout();

	public String getTag() {
		return _tag;
	}

	public void setTag(String tag) {
		_tag = tag;
	}

	@Override
	protected void onBindViewHolder(V vh) {
		// query returns null if it fails, and the adapter then starts with no rows.
		_adapter = new NumberAdapter(getContext(), query(null));
		// Only a ListView is given the adapter here, while any non-null AbsListView still gets the
		// click listener below.
		if(vh.getItemList() instanceof ListView) {
			((ListView)vh.getItemList()).setAdapter(_adapter);
		}
		if(vh.getItemList() != null) {
			vh.getItemList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// getItem moves the adapter's cursor to the tapped row and returns that
					// cursor, so columns 2 and 1 give its number and display name.
					Cursor c = (Cursor)_adapter.getItem(position);
					onItemClicked(view, position, c.getString(2), c.getString(1));
				}
			});
		}
		if(vh.getItemEditSearch() != null) {
			vh.getItemEditSearch().addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each edit runs a new query, and changeCursor closes the previous cursor; for
					// example, typing "ann" selects rows whose name or number is LIKE '%ann%'.
					_adapter.changeCursor(query(s.toString()));
				}
			});
		}
	}

	@Override
	public synchronized void onDestroy() {
		if(_adapter != null) {
			// changeCursor(null) closes the current cursor and leaves the adapter empty.
			_adapter.changeCursor(null);
		}
		super.onDestroy();
	}

	/**
	 * Returns a cursor over phone rows sorted by display name, narrowed to rows whose name or
	 * number contains the trimmed filter. A null or blank filter applies no selection, and the
	 * method returns null if the query throws.
	 */
	private Cursor query(String filter) {
		String selection = null;
		String[] args = null;
		// Example: " 55 " trims to "55" and binds "%55%" to both placeholders, while "   " counts
		// as blank and lists every row.
		if(filter != null && filter.trim().length() > 0) {
			// The filter goes in as bound arguments rather than SQL text, though % and _ in it
			// still act as LIKE wildcards.
			selection = Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?";
			String like = "%" + filter.trim() + "%";
			args = new String[]{like, like};
		}
		try {
			return getContext().getContentResolver().query(Phone.CONTENT_URI, PROJECTION, selection, args, Phone.DISPLAY_NAME + " ASC");
		}
		catch(Exception e) {
			// Any exception is logged and turned into a null cursor, which the adapter shows as an
			// empty list.
			Ln.e("fc_error", "* * * Error: SCBasePickNumberController.query() - %s", e);
			return null;
		}
	}

	private class NumberAdapter extends CursorAdapter {
		/**
		 * One description instance serves every row of this adapter.
		 */
		private final SCPickNumberListItemViewDescription _vd = new SCPickNumberListItemViewDescription();

		NumberAdapter(Context context, Cursor c) {
			// Flags 0 sets neither auto-requery nor a content observer, so rows change only
			// through changeCursor.
			super(context, c, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(getListItemLayout(), parent, false);
			// The holder is stored as the view's tag so bindView can reuse it without finding the
			// views again.
			view.setTag(new SCPickNumberListItemViewHolder(view, _vd));
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			SCPickNumberListItemViewHolder vh = (SCPickNumberListItemViewHolder)view.getTag();
			setText(vh.getItemTextName(), cursor.getString(1));
			setText(vh.getItemTextNumber(), cursor.getString(2));
			// getTypeLabel turns the type code into localized text, using the label column for a
			// custom type.
			setText(vh.getItemTextType(), Phone.getTypeLabel(context.getResources(), cursor.getInt(3), cursor.getString(4)));
		}
	}
}
