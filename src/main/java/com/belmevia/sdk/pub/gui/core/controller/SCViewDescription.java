/*
 * Maps an integer index to a pair of parent view id and view id, and finds views in a layout by
 * that index. Entries come from int arrays of at least three numbers or from another description.
 * They are kept in a TreeMap, so iteration and toString follow index order.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.util.Pair;
import android.view.View;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class SCViewDescription implements Serializable{
	
	//******************************************************************************
	//* STATIC
	//******************************************************************************
	private static final long serialVersionUID = 3361976400850566519L;
	
	private final Map<Integer,Pair<Integer, Integer>> _data;	
	
	/**
	 * With no arrays the description starts empty.
	 */
	public SCViewDescription(int[]... elems) {
		_data = new TreeMap<Integer, Pair<Integer, Integer>>();
		add(elems);
	}
	
	
	public void add(SCViewDescription vd) {
		for(Map.Entry<Integer, Pair<Integer, Integer>> e : vd._data.entrySet()) {
			// Entries from vd replace any entry here with the same index; indexes found only here
			// are kept.
			add(e.getKey(), e.getValue());
		}
	}
	
	public void add(int[]... elems) {
		for(final int[] e : elems) {
			if(e.length < 3)
				throw new IllegalArgumentException("Each description element must consist of 3 integers");
			add(e[0], e[1], e[2]);
		}
	}	
	
	public void add(int index, Pair<Integer, Integer> value) {
		_data.put(index, value);
	}
	
	public int getResource(int index) {
		Pair<Integer, Integer> v = _data.get(index);
		// Same value as getViewId: the view id, or 0 when the index has no entry.
		return v != null ? v.second : 0;
	}
	
	public void add(int index, int parentId, int viewId) {
		add(index, new Pair<Integer, Integer>(parentId, viewId));
	}
	
	public Pair<Integer, Integer> remove(int index) {
		return _data.remove(index);
	}
	
	public boolean contains(int index) {
		return _data.containsKey(index);
	}
	
	public void clear() {
		_data.clear();
	}
	
	public View getView(View root, int index) {
		if(root == null)
			return null;
		
		Pair<Integer, Integer> v = _data.get(index);
		final View ret;
		if(v != null) {
			Integer parentId = v.first;
			Integer id = v.second;
			// A parent id of 0 means the search starts from root. Example: entry (P, V) finds P
			// under root, then V under P; entry (0, V) finds V under root. A view id of 0 or a
			// parent that is not found gives null.
			if(parentId != 0)
				root = root.findViewById(parentId);
			
			ret = root != null ? (id != 0 ? root.findViewById(id) : null) : null;
		}
		else 
			ret = null;
		
		return ret;
	}
	
	public int getViewId(int index) {
		final Pair<Integer, Integer> v = _data.get(index);
		return v != null ? v.second : 0;
	}

	@Override
	public String toString() {
		final StringBuilder out = new StringBuilder();
		out.append("ViewDescription [_data=");
		for(Map.Entry<Integer, Pair<Integer, Integer>> e : _data.entrySet()) {
			out.append(e.getKey()).append("->(");
			// Only the view id is printed, in hex; parent ids are left out.
			out.append(Integer.toHexString(e.getValue().second));
			out.append("); ");
		}
		out.append("]");
		return out.toString();
	}
	
}
