/*
 * Backs a checkbox list with one row per entry of the text array, and keeps the checked rows'
 * tracking numbers and order ids in the "sdd" preferences. The text, tracking and order arrays are
 * parallel: one position indexes all three. getView binds each row and attaches a listener. On
 * every check or uncheck, the listener updates two in-memory lists and rewrites both preference
 * strings in full. Every row shows the same courier logo, taken from the single carrier code
 * passed in.
 */
package com.mobile.android.sdnd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.sdnd.R;

import java.util.ArrayList;

public class MultipleListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Static, so each new adapter's constructor replaces the inflater used by every instance.
	 */
	private static LayoutInflater inflater = null;
	private String[] fulltrackingno;
	private String[] orderid;
	private String[] textarray;
	/**
	 * Tracking numbers in the order they were checked; mOrderId is appended and removed in step
	 * with it.
	 */
	public ArrayList<String> mSelectedItems = new ArrayList<String>();
	public ArrayList<String> mOrderId = new ArrayList<String>();

	SharedPreferences.Editor editor;
	public static final String sdd = "sdd";
	String first_string, last_string, track, last_order, first_order;
	String first_strings, last_strings, last_orders, first_orders;
	SharedPreferences sharedpreferences;
	public static final String multiple_tracking_id = "multiple_tracking_id";
	public static final String multiple_order_id = "multiple_order_id";
	String ccode;
	ImageView imgCourier;

	public MultipleListAdapter(Activity activity, String[] text,
			String[] fulltracking, String[] order_id, String carriercode) {
		this.activity = activity;
		textarray = text;
		fulltrackingno = fulltracking;
		orderid = order_id;
		ccode = carriercode;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The row count comes from the text array alone, so fulltrackingno and orderid must be at
		// least this long or a row will index past their end.
		return textarray.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the row's text.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row view is reused and only rebound, so every field set below must be set on
		// each call.
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_layout, null);

		TextView text = (TextView) vi.findViewById(R.id.listTV);
		text.setText(textarray[position]);
		
		// Courier Logo with code
		imgCourier = (ImageView) vi.findViewById(R.id.courier);
		 // ccode is fixed per adapter, so all rows get the same logo, or none if the code matches
		 // none of the three names compared case-insensitively.
		 if (ccode.equalsIgnoreCase("fedex")){
			 imgCourier.setBackgroundResource(R.drawable.logofedex);
		 }else if(ccode.equalsIgnoreCase("usps")){
			 imgCourier.setBackgroundResource(R.drawable.logousps); 
		 }else if(ccode.equalsIgnoreCase("ups")){
			 imgCourier.setBackgroundResource(R.drawable.logoups); 
		 }else{
			 imgCourier.setVisibility(View.GONE);
		 }


		CheckBox ci = (CheckBox) vi.findViewById(R.id.cb);
		// Clearing the listener first stops setChecked below from firing the previous row's
		// listener on a recycled view and changing the lists.
		ci.setOnCheckedChangeListener(null);
		// The checked state comes from the list, not from the view, so scrolling restores it; two
		// rows with the same tracking number both show as checked.
		ci.setChecked(mSelectedItems.contains(fulltrackingno[position]));
		// The "sdd" store is opened on each bind, and the editor field is replaced each time; the
		// listener uses whichever editor was set last.
		sharedpreferences = activity.getSharedPreferences(sdd,
				Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
		// Stores the selected tracking and order ids as comma-separated lists
		ci.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.isChecked()) {
					mSelectedItems.add(fulltrackingno[position]);
					mOrderId.add(orderid[position]);
					last_string = "";
					last_order = "";
					// Each item is followed by a comma, so ["T1","T2"] becomes "T1,T2," and an
					// empty list gives "".
					for (int i = 0; i < mSelectedItems.size(); i++) {
						first_string = last_string + mSelectedItems.get(i);
						last_string = first_string + ",";
					}
					for (int j = 0; j < mOrderId.size(); j++) {
						first_order = last_order + mOrderId.get(j);
						last_order = first_order + ",";
					}

					editor.putString(multiple_tracking_id, last_string);
					editor.putString(multiple_order_id, last_order);

					// commit writes synchronously on the UI thread before the listener returns.
					editor.commit();

					last_string = "";
					last_order = "";
				} else {
					// remove(Object) drops only the first equal entry from each list.
					mSelectedItems.remove(fulltrackingno[position]);
					mOrderId.remove(orderid[position]);
					last_strings = "";
					last_orders = "";
					for (int i = 0; i < mSelectedItems.size(); i++) {
						first_strings = last_strings + mSelectedItems.get(i);
						last_strings = first_strings + ",";
					}
					for (int j = 0; j < mOrderId.size(); j++) {
						first_orders = last_orders + mOrderId.get(j);
						last_orders = first_orders + ",";
					}

					// Unchecking the last row stores "" under both keys.
					editor.putString(multiple_order_id, last_orders);
					editor.putString(multiple_tracking_id, last_strings);

					editor.commit();
					last_strings = "";
					last_orders = "";
				}

			}
		});

		return vi;
	}
}
