/*
 * Extends the section cursor adapter so that each header row shows the group name a subclass
 * returns for a cursor row. The header is inflated from a caller-given layout, and the name is
 * written into its title TextView. Rows with equal names share one header, so with the default
 * empty name every row falls under a single header at position 0.
 */
package com.belmevia.sdk.lib.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

/**
 * Cursor adapter that shows its items grouped under section headers
 */
public abstract class GroupedCursorAdapter extends BaseSectionCursorAdapter {

	private int _headerLayout;
	private int _headerTitleId;

	public static final int TYPE_COUNT = 2;


	/**
	 * Constructor
	 * 
	 * @param context
	 * @param cursor
	 * @param headerLayout layout of the group header. Must contain a section title view.
	 * @param headerTitleId the resource id of the section title view within the layout.
	 */
	public GroupedCursorAdapter(Context context, Cursor cursor, int headerLayout, int headerTitleId) {

		// Flags 0 registers no content observer. The superclass constructor already builds the
		// sections here, so getGroupName may run before the two fields below are set.
		super(context, cursor, 0);

		Ln.d("fc_db", "SCSectionCursorAdapter2()");

		_headerLayout = headerLayout;
		_headerTitleId = headerTitleId;


	}

	protected Object getSectionFromCursor(Cursor cursor) {
		return getGroupName(cursor, -1);
	}

	protected View newSectionView(Context context, Object section, ViewGroup parent) {
		return getLayoutInflater().inflate(_headerLayout, parent, false);
	}


	protected void bindSectionView(View view, Context context, int position, Object section) {
		// The holder is kept in the view's tag so that findViewById runs once per inflated header
		// rather than on every bind.
		HeaderViewHolder holder = (HeaderViewHolder) view.getTag(R.id.sc_tag_id_viewholder);

		if (holder == null) {
			TextView txtTitle = (TextView) view.findViewById(_headerTitleId);
			if (txtTitle == null) {
				throw new IllegalStateException("No title TextView found in this header view");
			}
			holder = new HeaderViewHolder(txtTitle);
			view.setTag(R.id.sc_tag_id_viewholder, holder);
		}
		holder.title.setText(section.toString());
	}
	
	protected String getGroupName(Cursor cursor, int position) {
		return "";
	}
	

	public final int getItemViewType(int position) {
		
		// For an item row, getItem returns the cursor moved to that row. Any type returned must
		// stay below the view type count of 2.
		return isSection(position) ? getSectionViewType(position) : getItemViewType(position, (Cursor)getItem(position));
	}
	
	public int getSectionViewType(int position) {
		return 0;
	}

	public int getItemViewType(int position, Cursor cursor) {
		return 1;
	}

	public static class HeaderViewHolder {
		public HeaderViewHolder() {
		}

		public HeaderViewHolder(TextView title) {
			this.title = title;
		}

		public TextView title;

	}

}
