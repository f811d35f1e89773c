/*
 * Shows a list of items with a header row inserted before each run of items that share a group
 * name, and hands those headers to a fast scroller. calculateSectionHeaders stores each header's
 * list position with its name, in ascending order. getCount, getItemViewType, getItem and the
 * SectionIndexer methods all read that map to convert between list positions, which count headers,
 * and item indexes, which do not. After the items change, the map must be rebuilt through
 * notifyDataSetChanged, as setData does.
 */
package com.belmevia.sdk.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SectionArrayAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {
	
	private final List<T> _items;

	public static final int TYPE_COUNT = 2;
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_NORMAL = 1;

	protected final LayoutInflater _layoutInflater;
	protected int _groupColumn;
	protected int _headerLayout;
	protected int _headerTitleId;
	protected String _groupColumnName;

	private final LinkedHashMap<Integer, String> _sectionsIndexer;

	public SectionArrayAdapter(Context context, List<T> items, int headerLayout, int headerTitleId) {
		super(context, 0, items);
		_items = items;

		Ln.d("fc_db", "SCSectionArrayAdapter()");

		_sectionsIndexer = new LinkedHashMap<Integer, String>();

		_headerLayout = headerLayout;
		_headerTitleId = headerTitleId;
		_layoutInflater = LayoutInflater.from(context);
		// With a null list neither hook runs and no headers exist.
		if (items != null) {
			onCreate(items);
			calculateSectionHeaders(items);
		}
	}
	
	
	public void setHeaderLayout(int headerLayout){
		_headerLayout = headerLayout;
	}
	
	public void setHeaderTitleId(int headerTitleId){
		_headerTitleId = headerTitleId;
	}
	
	protected void onCreate(List<T> items){}
	
	public void setData(List<T> data){
		super.clear();
		super.addAll(data);
		notifyDataSetChanged();
	}
	
	@Override
	synchronized public void notifyDataSetChanged() {
		calculateSectionHeaders(_items);
		super.notifyDataSetChanged();
	}

	private synchronized void calculateSectionHeaders(List<T> items) {
		Ln.d("fc_filter", "SCSectionArrayAdapter.calculateSectionHeaders()...");

		synchronized (items) {
			// group holds the previous item's name; starting from "" means the first item gets a
			// header unless its own name is empty.
			String group = "";
			String res = "";
			int section = 0;
			int index = 0;
			onPreCalculateSectionHeaders();
			_sectionsIndexer.clear();
			for (T m : items) {
				res = this.getGroupName(m);
				if (!res.equals(group) && !_sectionsIndexer.containsKey(res)) {
					// index + section is the header's list position, because each earlier header
					// pushes the items down one row. Example: names A, A, B give headers at 0 and
					// 3, so the rows are header A, A, A, header B, B.
					_sectionsIndexer.put(index + section, res);
					section++;
				} else {
					res = group;
				}
				group = res;
				index++;
			}
		}
		Ln.d("fc_filter", "SCSectionArrayAdapter.calculateSectionHeaders() - done. - %d", _sectionsIndexer.size());
	}

	protected void onPreCalculateSectionHeaders() {
	}

	protected abstract String getGroupName(T item);

	public String getGroupCustomFormat(Object group) {
		return null;
	}

	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		View ret = null;
		if (convertView == null) {
			ret = _layoutInflater.inflate(_headerLayout, parent, false);
		} else {
			ret = convertView;
		}

		// A title id of 0 means the inflated root is itself the title TextView.
		TextView txtTitle = _headerTitleId == 0 ? (TextView) ret : (TextView) ret.findViewById(_headerTitleId);

		// position is a header's list position and so a key of the map; a null custom format keeps
		// the raw name.
		String group = _sectionsIndexer.get(position);
		String custom = getGroupCustomFormat(group);

		txtTitle.setText(custom != null ? custom : group);
		return ret;

	}

	/**
	 * convert item views or insert header views
	 */
	@Override
	final synchronized public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		View ret = null;
		switch (type) {
		case TYPE_HEADER:
			ret = getHeaderView(position, convertView, parent);
			break;
		case TYPE_NORMAL:
		default:
			// getItem converts the list position to an item index.
			ret = getItemView(position, convertView, parent);
			break;
		}
		return ret;
	}
	
	/** position is the list position, headers included, as getItem and getItemViewType take it. */
	public abstract View getItemView(int position, View convertView, ViewGroup parent);

	@Override
	public T getItem(int position) {
		// Example: with headers at 0 and 3, position 4 maps to item 2, and a header position maps
		// to the first item of its section.
		return super.getItem(getGroupForPosition(position));
	}

	@Override
	synchronized public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	synchronized public int getCount() {
		int iheaders = _sectionsIndexer.size();
		return super.getCount() + iheaders;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return getItemViewType(position) != TYPE_HEADER;
	}

	public int getPositionForGroup(int group) {
		// Only a header position yields a value different from its input, which
		// internalGetItemViewType uses to tell headers from items.
		return _sectionsIndexer.containsKey(group) ? group + 1 : group;
	}

	public int getGroupForPosition(int position) {

		int group = position;

		int offset = 0;
		for (Iterator<Integer> it = _sectionsIndexer.keySet().iterator(); it.hasNext();) {
			int key = it.next();
			// Counts the headers strictly before position; the ascending key order lets the loop
			// stop at the first later header.
			if (position > key) {
				offset++;
			} else {
				break;
			}
		}

		group -= offset;
		return group;
	}

	
	public int internalGetItemViewType(int position){
		return position == getPositionForGroup(position) ? TYPE_NORMAL : TYPE_HEADER;
	}
	
	@Override
	synchronized public int getItemViewType(int position) {
		return internalGetItemViewType(position);
	}

	/**
	 * title indicator in fast scroll
	 */
	@Override
	public Object[] getSections() {
		return _sectionsIndexer.values().toArray();
	}

	@Override
	public int getSectionForPosition(int position) {
		int ret = 0;
		Set<Map.Entry<Integer, String>> sets = _sectionsIndexer.entrySet();
		Iterator<Map.Entry<Integer, String>> it = sets.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, String> entry = it.next();
			// Counts the headers at or before position; the section index is that count less one.
			// Example: keys 0 and 3 with position 4 give 1.
			if (entry.getKey() <= position) {
				ret++;
			} else {
				break;
			}
		}
		return ret > 0 ? ret - 1 : 0;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		int ret = 0;
		Set<Map.Entry<Integer, String>> sets = _sectionsIndexer.entrySet();
		Iterator<Map.Entry<Integer, String>> it = sets.iterator();
		int i = 0;
		while (it.hasNext()) {
			Map.Entry<Integer, String> entry = it.next();
			// Walks the headers in list order and returns the position of the sectionIndex-th one,
			// or 0 when the index lies past the last header.
			if (sectionIndex == i++) {
				ret = entry.getKey();
				break;
			}
		}
		return ret;

	}

	/**
	 * Finds the list position of item itempos by counting non-header rows until the count passes
	 * it. Example: with headers at 0 and 3, item 2 gives position 4; an item past the end gives
	 * getCount().
	 */
	public int getPositionOfCursorItem(int itempos) {
		int ret = 0;
		int index = 0;
		for (int i = 0; i < getCount(); i++) {
			if (!_sectionsIndexer.containsKey(i)) {
				index++;
			}
			if (index > itempos) {
				ret = i;
				break;
			}
			ret = getCount();
		}
		return ret;
	}

}
