/*
 * Lets a single-choice list show filters by the name set on each filter, where a plain
 * ArrayAdapter would show the item's toString.
 */
package com.belmevia.sdk.pub.gui.videorecord;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageFilter;

/**
 * Single-choice list of filters, showing each filter's name.
 */
public class SCGPUImageFilterAdapter extends ArrayAdapter<GPUImageFilter> {

	public SCGPUImageFilterAdapter(Context context, List<GPUImageFilter> filters) {
		super(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, filters);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The stock row is reused or inflated by the superclass, and its text is then replaced
		// with getName; createFilterList in the filter factory sets these names from its NAMES
		// table.
		View view = super.getView(position, convertView, parent);
		((TextView)view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
		return view;
	}
}
