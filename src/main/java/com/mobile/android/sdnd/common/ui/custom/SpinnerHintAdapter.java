package com.mobile.android.sdnd.common.ui.custom;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter whose last item is a hint: it is shown while selected but is not counted, so
 * setSelection(getCount()) shows the hint.
 */
public class SpinnerHintAdapter<T> extends ArrayAdapter<T> {
	public SpinnerHintAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		return count > 0 ? count - 1 : count;
	}
}
