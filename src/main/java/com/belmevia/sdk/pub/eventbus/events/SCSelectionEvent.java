/*
 * Carries a selection as a String array, the key it belongs to and an optional tag. The
 * two-argument constructor leaves the tag null, and the source is APP from the base constructor.
 */
package com.belmevia.sdk.pub.eventbus.events;

import java.util.Arrays;

public class SCSelectionEvent extends SCBaseEvent{

	private String[] _selection;
	private String _selKey;
	private String _tag;
	
	public SCSelectionEvent(String key, String[] selection){
		this(key, selection, null);
	}
	
	public SCSelectionEvent(String key, String[] selection, String tag){
		_selKey = key;
		// The array reference is stored as passed, so later changes to the caller's array show up
		// in this event.
		_selection = selection;
		_tag = tag;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("SCSelectionEvent{");
		// Arrays.toString prints the elements, for example [a, b], and prints null for a null
		// array, rather than the array's identity.
		sb.append("_selection=").append(Arrays.toString(_selection));
		sb.append(", _selKey='").append(_selKey).append('\'');
		sb.append(", _tag='").append(_tag).append('\'');
		sb.append('}');
		return sb.toString();
	}

	public String[] getSelection() {
		return _selection;
	}

	public void setSelection(String[] selection) {
		this._selection = selection;
	}

	public String getSelKey() {
		return _selKey;
	}

	public void setSelKey(String selKey) {
		this._selKey = selKey;
	}

	public String getTag() {
		return _tag;
	}

	public void setTag(String tag) {
		this._tag = tag;
	}
}
