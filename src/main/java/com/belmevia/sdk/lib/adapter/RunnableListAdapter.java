/*
 * Binds each data map's "title", "summary" and "image" values to the Title, Summary and Image
 * views of a row, and hides a view whose value is empty or 0. Each row is paired with the Runnable
 * at the same index.
 */
package com.belmevia.sdk.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RunnableListAdapter extends SimpleAdapter {
	private final List<Runnable> actions;

	public RunnableListAdapter(Context context, int layout, ArrayList<HashMap<String, Object>> data, List<Runnable> actions) {
		super(context, data, layout, new String[] { "title", "summary", "image" }, new int[] {
				R.id.Title, R.id.Summary, R.id.Image });
		this.actions = actions;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		return view;
	}

	/**
	 * Returns the action for the row instead of its data map, or null when the actions list is
	 * null or shorter than the position.
	 */
	@Override
	public Object getItem(int position) {
		if (actions != null && position <= actions.size() - 1)
			return actions.get(position);
		else
			return null;
	}

	@Override
	public void setViewImage(ImageView v, int value) {
		// SimpleAdapter calls this for Integer image values; 0 hides the image instead of setting
		// a resource.
		if (value == 0) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
			super.setViewImage(v, value);
		}
	}

	@Override
	public void setViewText(TextView v, String text) {
		if (StringExtra2.isEmpty(text)) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
			super.setViewText(v, text);
		}
	}

}
