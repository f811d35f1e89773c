/*
 * Array adapter whose fast-scroll sections are the distinct first characters of the items'
 * toString values, in sorted order, each pointing to the first item that starts with it. setItems
 * refills the adapter and rebuilds the map and the section array together.
 */
package com.belmevia.sdk.lib.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.List;
import java.util.TreeMap;

/**
 * Simple Array adapter that adds support for sections.
 * Implements the SectionIndexer to support FastScroll with sections.
 */
public class SectionIndexAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {

	private List<T> items;
	private TreeMap<String, Integer> indexMap;
	private String sections[];

	public SectionIndexAdapter(Context context, int textViewId, List<T> items) {
		super(context, textViewId);
		setItems(items);
	}

	public synchronized void setItems(List<T> items) {
		if (items == null)
			throw new IllegalArgumentException();

		this.clear();
		for (T t : items)
			this.add(t);

		this.items = items;

		indexMap = new TreeMap<String, Integer>();
		// Walking backwards lets earlier items overwrite later ones, so each character keeps its
		// lowest index. Example: Apple, Avocado, Banana give A→0 and B→2. Every item's toString
		// must be non-empty for substring to work.
		for (int x = items.size() - 1; x >= 0; x--) {
			T element = items.get(x);
			indexMap.put(element.toString().substring(0, 1), x);
		}

		sections = new String[indexMap.size()];
		indexMap.keySet().toArray(sections);
		notifyDataSetChanged();
	}
	
	public synchronized int indexOf(T t){
		int ret = -1;
		if(t != null){
			for(int i = 0; i < items.size(); i++){
				T item = items.get(i);
				if(item != null  && item.equals(t)){
					ret = i;
					break;
				}
			}
		}
		return ret;
	}
	
	synchronized public List<T> getItems(){
		return items;
	}

	public synchronized int getPositionForSection(int index) {
		// index must lie between 0 and the number of sections minus one.
		String key = sections[index];
		return indexMap.get(key);
	}

	public synchronized int getSectionForPosition(int position) {
		return 0;
	}

	public synchronized Object[] getSections() {
		return sections;
	}

}
